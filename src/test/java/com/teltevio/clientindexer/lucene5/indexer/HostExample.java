/*
 * Stands in for the host in the demo main and in IndexerJobsTest. One object serves as recipe
 * manager, folder and tag DAO and collection manager over in-memory data. register puts it, its
 * own indexer and its searcher into the static AppComponents registry. Reindexer and the searcher
 * then reach the data only through that registry, so each register call redirects every later
 * caller to the newest host. main rebuilds the index, queries, re-indexes an edited recipe inside
 * a transaction and queries again.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.CollectionDirs;
import com.teltevio.clientcore.ICollectionManager;
import com.teltevio.clientcore.data.IFolderDAO;
import com.teltevio.clientcore.data.ITagsDAO;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.clientcore.rcpbrowser.IRecipeManager;
import com.teltevio.commons.items.Folder;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeContent;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.items.RecipePictures;
import com.teltevio.commons.items.SourceLink;
import com.teltevio.commons.items.Tag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays the host application: holds a few recipes in memory, registers its parts in AppComponents,
 * rebuilds the index, searches it, edits a recipe and searches again.
 * Arguments: the language (en or fr), then the keywords.
 */
public class HostExample implements IRecipeManager, IFolderDAO, ITagsDAO, ICollectionManager {

    /** Folder 1 (desserts) holds folder 2 (pies); folder 3 (mains) sits at the root. */
    final List<Folder> folders;
    /**
     * Keyed by id in a TreeMap, so getRecipeList lists recipes by ascending id, and add with a
     * known id replaces that recipe.
     */
    final Map<Integer, Recipe> recipes = new TreeMap<>();
    final RecipeIndexer indexer = new RecipeIndexer();
    final RecipeSearcher searcher = new RecipeSearcher();
    /** The last source list the searcher handed on. */
    List<String> sources;
    private final String _indexDir;

    HostExample(String indexDir) {
        _indexDir = indexDir;
        Folder desserts = new Folder(1, null);
        folders = Arrays.asList(desserts, new Folder(2, desserts), new Folder(3, null));
        // Recipe 1 sits in folder 2 (pies, under desserts), carries tags 1 and 2 and rating 4, is
        // a favourite and tried, and has one picture; the tests' expected id lists come from these
        // values.
        add(recipe(1, "Apple pie", 2, "apples, flour, butter", "1 2", "www.example.com", 4, true, true, 1));
        Recipe tarte = recipe(2, "Tarte aux pommes", 2, "pommes, farine; cuire l'ensemble", "1", "www.example.org", 5, false, true, 0);
        tarte.setPresentation("The French apple pie.");
        add(tarte);
        add(recipe(3, "Pumpkin pie", 2, "pumpkin, sugar, eggs", "3", "example.com", 3, false, false, 2));
        // The only recipe with a null source.
        add(recipe(4, "Cr\u00e8me br\u00fbl\u00e9e", 1, "cream, sugar, eggs", "2", null, 2, true, false, 0));
        add(recipe(5, "Roast chicken", 3, "chicken, thyme", "", "www.example.com", 1, false, true, 1));
        add(recipe(6, "Crumble aux poires", 1, "poires, flour, butter", "2 3", "example.org", 0, false, false, 0));
    }

    /**
     * Registers the host's parts, with the index in indexDir, as the application does at start.
     */
    static HostExample register(String lang, Path indexDir) {
        // A shared global: tagsModel and search read it at each call, so a later register in
        // another language changes them too.
        AppConfig.getConfigValues().appLanguage = lang;
        HostExample host = new HostExample(indexDir.toString());
        // Keeps the latest sorted source list so that search and the tests can print or check it.
        host.searcher.setSourceListLoadedListener(sources -> host.sources = sources);
        AppComponents.setRecipeManager(host);
        AppComponents.setFolderDAO(host);
        AppComponents.setTagsDAO(host);
        AppComponents.setCollectionManager(host);
        // The host's database is not here: its session has nothing to open or close.
        AppComponents.setTransactionManager(() -> () -> {});
        AppComponents.setRecipeIndexer(host.indexer);
        AppComponents.setRecipeSearcher(host.searcher);
        return host;
    }

    /**
     * A recipe created on day id of 2020, with free tags "homemade" and the given number of pictures.
     */
    static Recipe recipe(int id, String title, int idFolder, String ingredients, String tags, String source,
                         int rating, boolean favorite, boolean tried, int nbrPictures) {
        Recipe recipe = new Recipe(id, title);
        recipe.setPresentation("");
        recipe.setRecipeContent(new RecipeContent(ingredients, "Bake, then serve.", "homemade", tags));
        recipe.setIdFolder(idFolder);
        recipe.setRating(rating);
        recipe.setFavorite(favorite);
        recipe.setHasBeenTried(tried);
        // nCopies with 0 gives an empty list, not null; recipes 1, 3 and 5 are the ones with
        // pictures.
        recipe.setMainPictures(new RecipePictures(Collections.nCopies(nbrPictures, "picture.jpg")));
        // The long base keeps id * 86400000L (one day in ms) in long arithmetic. Recipe 3 gets the
        // base plus three days, so later ids are newer.
        recipe.setCreationDate(new Date(1577836800000L + id * 86400000L));
        recipe.setSourceLink(new SourceLink(source));
        return recipe;
    }

    void add(Recipe recipe) {
        recipes.put(recipe.getId(), recipe);
    }

    ImmutableFoldersModel foldersModel() {
        return new ImmutableFoldersModel(getAllFolders());
    }

    ImmutableTagsModel tagsModel() {
        return new ImmutableTagsModel(loadAllTags(AppConfig.getConfigValues().appLanguage));
    }

    @Override
    public RecipeForList getRecipeForList(int id) {
        // Null for an id no longer in the map, which the paging test relies on after removing
        // recipe 4.
        return recipes.get(id);
    }

    @Override
    public List<RecipeForList> getRecipeList() {
        // A new list on each call, so a caller changing it leaves the map untouched.
        return new ArrayList<>(recipes.values());
    }

    @Override
    public Recipe loadRecipe(int id) {
        return recipes.get(id);
    }

    @Override
    public List<Folder> getAllFolders() {
        return folders;
    }

    @Override
    public List<Tag> loadAllTags(String lang) {
        // Any language but "fr", null included, gives the English labels.
        boolean fr = "fr".equals(lang);
        return Arrays.asList(new Tag(1, fr ? "v\u00e9g\u00e9tarien" : "vegetarian"), new Tag(2, fr ? "rapide" : "quick"),
                new Tag(3, fr ? "f\u00eate" : "party"));
    }

    @Override
    public CollectionDirs getCurrentCollectionDirs() {
        return new CollectionDirs(_indexDir);
    }

    public static void main(String[] args) throws Exception {
        // The language defaults to en; the index goes to a new temporary folder on each run.
        HostExample host = register(args.length > 0 ? args[0] : "en", Files.createTempDirectory("recipe-index"));
        new Reindexer().reindexRecipes((processed, total) -> System.out.println("indexed " + processed + " of " + total));

        RecipeQuery query = new RecipeQuery();
        // The keywords are every argument after the language, joined by spaces; with fr tarte
        // pomme this gives "tarte pomme". Math.min keeps subList in range when there are no
        // arguments, which gives empty keywords.
        query.setKeywords(String.join(" ", Arrays.asList(args).subList(Math.min(1, args.length), args.length)));
        host.search(query);

        // An edit made in the application: the index follows in a transaction, the searcher at its next query.
        Recipe edited = recipe(5, "Chicken pie (tarte au poulet)", 3, "chicken, thyme", "", "www.example.com", 1, false, true, 1);
        System.out.println("\nrecipe 5 renamed: " + edited.getTitle());
        host.add(edited);
        // A write outside begin and end throws IndexationException, as IndexerJobsTest checks.
        // Commit makes the update visible; a rollback would drop it.
        host.indexer.beginIndexationTransaction();
        host.indexer.updateRecipe(edited, host.foldersModel(), host.tagsModel(), false);
        host.indexer.commit();
        host.indexer.endIndexationTransaction();
        host.search(query);
    }

    private void search(RecipeQuery query) {
        RecipeQueryResult result = searcher.executeRecipeQuery(query);
        // A failed result has no counts set, so it returns before reading them.
        if (result.isFailed()) {
            System.out.println("query failed: " + result.getFailure());
            return;
        }
        System.out.println("keywords '" + query.getKeywords() + "': " + result.getTotalHits() + " of "
                + result.getTotalNbrRecipes() + " recipes");
        for (RecipeForList rcp : result.getRecipes()) {
            System.out.println("  " + rcp.getId() + " " + rcp.getTitle());
        }
        StringBuilder counts = new StringBuilder("by folder:");
        for (Folder folder : folders) {
            // SparseIntArray.get gives 0 for a folder with no hit, so every folder prints a count.
            counts.append(" ").append(folder.getId()).append("=").append(result.getNbrByFolders().get(folder.getId()));
        }
        counts.append("; by tag:");
        for (Tag tag : loadAllTags(AppConfig.getConfigValues().appLanguage)) {
            counts.append(" ").append(tag.getLabel()).append("=").append(result.getNbrByTags().get(tag.getId()));
        }
        System.out.println(counts + "; by source: " + result.getNbrBySources() + "; sources: " + sources);
    }
}
