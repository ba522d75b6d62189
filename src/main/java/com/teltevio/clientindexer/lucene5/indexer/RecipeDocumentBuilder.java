/*
 * Turns a recipe into a Lucene document and turns search hits back into pages of recipe list
 * items. The field-name constants are shared with the indexer and the analyzer setup: ID is the
 * exact-match term used for updating and deleting, FOLDER_PATH and TAG_PATH are
 * whitespace-analysed, and the dv fields hold doc values. hitsToRecipe maps Lucene doc numbers to
 * recipe ids through a caller-supplied array and fetches each recipe from the recipe manager.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.Tag;
import com.teltevio.commons.utils.AsciiUtils;
import com.teltevio.commons.utils.SparseIntArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.util.BytesRef;

public class RecipeDocumentBuilder {

    static final String ID_DOC_VALUE = "iddv";
    /**
     * Indexed untokenized, so a Term on this field matches the document of exactly that recipe id;
     * RecipeIndexer updates and deletes through it.
     */
    static final String ID = "rcpId";
    static final String FOLDER_DOC_VALUE = "foldersdv";
    /**
     * Whitespace-analysed list of the recipe's folder and every folder on its path, so a term for
     * any ancestor id matches the recipe.
     */
    static final String FOLDER_PATH = "folders";
    static final String TAG_DOC_VALUE = "tagsdv";
    /**
     * Whitespace-analysed text holding the raw tag ids followed by the resolved, lowercased tag
     * labels.
     */
    static final String TAG_PATH = "tags";
    static final String TITLE_FOR_SORT = "sorttitle";
    static final String TITLE = "title";
    static final String CREATION_DATE = "creationDate";
    static final String FAVORITE = "fav";
    static final String TRIED = "tried";
    static final String WITH_PICS = "pics";
    static final String RATING = "ratingdv";
    static final String CONTENT = "content";
    static final String SOURCE_DOC_VALUE = "sourcedv";
    static final String SOURCE = "source";


    private RecipeDocumentBuilder(){}


    /**
     * @return the space-separated ids of the folder path of the given folder
     */
    private static String getFolderPath(int folderId, ImmutableFoldersModel folders){
        StringBuilder folderPath = new StringBuilder();
        Folder leafFolder = folders.getFolder(folderId);
        // Each folder on the path contributes its id; folders 1, 4 and 9 give "1 4 9" once trim
        // drops the last space.
        for (Folder folder : leafFolder.getFolderPath()){
            folderPath.append(folder.getId()).append(" ");
        }
        return folderPath.toString().trim();
    }


    /**
     * No field is stored (Store.NO); the document's values live only as indexed terms and doc
     * values.
     */
    static Document recipeToDocument(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, FacetsConfig facetsConfig) throws IOException{
        Document doc = new Document();

        doc.add(new NumericDocValuesField(ID_DOC_VALUE, recipe.getId()));
        doc.add(new StringField(ID, String.valueOf(recipe.getId()), Field.Store.NO));

        //Title for sort
        String titleForSort = AsciiUtils.convertNonAscii(recipe.getTitle().trim().toLowerCase());
        // The title is trimmed, lowercased and passed through convertNonAscii before being stored
        // as sorted doc values, so case and surrounding spaces do not affect sort order.
        doc.add(new SortedDocValuesField(TITLE_FOR_SORT, new BytesRef(titleForSort)));

        //Title search only
        Field titleField = new TextField(TITLE, recipe.getTitle().toLowerCase(),Field.Store.NO);
        // An index-time boost of 2 makes title matches weigh more than the same words in CONTENT,
        // which holds the title too.
        titleField.setBoost(2.0f);
        doc.add(titleField);

        //Add content to global search field
        StringBuilder content = new StringBuilder();
        // CONTENT is the catch-all search field: title, presentation, ingredients, instructions
        // and free tags joined by spaces, lowercased, and analysed by the default analyzer.
        content.append(recipe.getTitle()).append(" ");
        content.append(recipe.getPresentation()).append(" ");
        content.append(recipe.getRecipeContent().getIngredientsAsPlainText()).append(" ");
        content.append(recipe.getRecipeContent().getInstructionsAsPlainText());
        content.append(" ").append(recipe.getRecipeContent().getFreeTags());

        Field contentField = new TextField(CONTENT, content.toString().toLowerCase(),Field.Store.NO);
        doc.add(contentField);

        //Folders => WhitespaceAnalyser, add folder and all parents individually
        String folderPathText = getFolderPath(recipe.getIdFolder(), folders);
        doc.add(new TextField(FOLDER_PATH, folderPathText, Field.Store.NO));

        // One multi-valued doc value per folder on the path, the same ids that FOLDER_PATH holds
        // as text.
        Folder leafFolder = folders.getFolder(recipe.getIdFolder());
        for (Folder folder : leafFolder.getFolderPath()){
            doc.add(new SortedNumericDocValuesField(FOLDER_DOC_VALUE, folder.getId()));
        }


        //Add tags with WhitespaceAnalyser, tag ids also as doc values
        StringBuilder tagsStr = new StringBuilder();
        // The field starts with the raw tags string and a space, and resolved labels follow. For
        // tags "3 7" where 3 is labelled Dessert and 7 is unknown, the text is "3 7 dessert", and
        // only 3 gets a TAG_DOC_VALUE.
        tagsStr.append(recipe.getRecipeContent().getTags());
        tagsStr.append(" ");

        StringTokenizer token = new StringTokenizer(recipe.getRecipeContent().getTags(), " ");
        while(token.hasMoreTokens()){
            String tagId = token.nextToken();
            // Non-numeric tokens and ids missing from the tags model are skipped; a label with
            // several words adds several terms.
            if (StringUtils.isNumeric(tagId)){
                Tag tag = tags.getTag(Integer.parseInt(tagId));
                if (tag != null) {
                    doc.add(new SortedNumericDocValuesField(TAG_DOC_VALUE, tag.getId()));
                    tagsStr.append(tag.getLabel().toLowerCase()).append(" ");
                }
            }
        }

        doc.add(new TextField(TAG_PATH, tagsStr.toString().trim(), Field.Store.NO));
        // Flags are untokenized "1" or "0" strings, matched by exact term.
        doc.add(new StringField(FAVORITE, recipe.getFavorite() ? "1" : "0", Field.Store.NO));
        doc.add(new StringField(TRIED, recipe.getHasBeenTried() ? "1" : "0", Field.Store.NO));

        boolean hasPic = recipe.getMainPictures().getPictures().size() > 0;
        doc.add(new StringField(WITH_PICS, hasPic ? "1" : "0", Field.Store.NO));

        // Creation date in epoch milliseconds, as a numeric doc value.
        long time = recipe.getCreationDate().getTime();
        doc.add(new SortedNumericDocValuesField(CREATION_DATE, time));
        doc.add(new SortedNumericDocValuesField(RATING, recipe.getRating()));


        String domain = recipe.getSourceLink().getValueToDisplay();
        // The source fields are added only when there is a display value.
        if (domain != null){
            domain = StringUtils.remove(domain, "www.");
            domain = StringUtils.replace(domain, "\n", " ");
            domain = StringUtils.replace(domain, "\t", " ");
            domain = StringUtils.normalizeSpace(domain);
            domain = StringUtils.abbreviate(domain, 40);
            doc.add(new SortedDocValuesField(SOURCE_DOC_VALUE, new BytesRef(domain)));
            doc.add(new StringField(SOURCE, domain, Field.Store.NO));
        }

        return doc;
    }


    static List<RecipeForList> hitsToRecipe(TopDocs hits, RecipeQuery query, SparseIntArray recipeIds) throws Exception {
        // No hits returns an empty list before any page arithmetic.
        if (hits.totalHits == 0)
            return new ArrayList<>(0);

        int page = query.getPage();
        int nbrPerPage = query.getRcpPerPage();

        if (page < 1) page = 1;

        // Pages start at 1 and lower values count as 1. Page 3 at 20 per page with 45 hits gives
        // begin 40 and end 45, so five items; a page past the end leaves begin at or beyond end,
        // the loop does not run, and Math.max keeps the capacity from going negative.
        int beginIndex = (page - 1) * nbrPerPage;
        int endIndex = beginIndex + nbrPerPage;
        if (endIndex > hits.totalHits) endIndex = hits.totalHits;

        List<RecipeForList> recipeList = new ArrayList<>(Math.max(0, endIndex - beginIndex));

        IRecipeManager rcpManager = AppComponents.getRecipeManager();

        for (int i = beginIndex; i < endIndex; i++){
            // recipeIds maps the Lucene doc number to the recipe id; recipes for which the manager
            // returns null are left out, so a page can hold fewer than nbrPerPage items.
            int idRecipe = recipeIds.get(hits.scoreDocs[i].doc);
            RecipeForList rcp = rcpManager.getRecipeForList(idRecipe);
            if (rcp != null){
                recipeList.add(rcp);
            }
        }
        return recipeList;
    }


    /**
     * pad a long with "0" so the min length is satisfied
     */
    public static String padNumber(long number, int length){
        // padNumber(42, 5) gives "00042"; a value already at or over the length is returned
        // unchanged.
        String value = String.valueOf(number);
        int missing = length - value.length();
        if (missing > 0){
            StringBuilder pad = new StringBuilder();
            for (int i = 0; i < missing; i++){
                pad.append("0");
            }
            pad.append(value);
            return pad.toString();
        } else
            return value;
    }
}
