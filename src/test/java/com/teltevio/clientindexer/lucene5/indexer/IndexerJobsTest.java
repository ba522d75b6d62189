/*
 * Drives the indexer, reindexer and searcher end to end over HostExample's six recipes. Before
 * each test a fresh host is registered over a new temporary folder and the index is rebuilt, so
 * every test starts from all six recipes. Tests needing French or an empty index register another
 * host, which replaces the static registry entries.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.indexer.IndexationException;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each job of the module, driven as the host application drives it, over the example's recipes.
 */
public class IndexerJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HostExample host;

    @Before
    public void indexRecipes() throws Exception {
        host = HostExample.register("en", tmp.getRoot().toPath());
        new Reindexer().reindexRecipes(null);
    }

    private RecipeQuery query(String keywords) {
        RecipeQuery query = new RecipeQuery();
        query.setKeywords(keywords);
        return query;
    }

    private RecipeQueryResult run(RecipeQuery query) {
        RecipeQueryResult result = host.searcher.executeRecipeQuery(query);
        assertFalse(String.valueOf(result.getFailure()), result.isFailed());
        return result;
    }

    /** The ids of the recipes found, in the order of the page. */
    private List<Integer> ids(RecipeQuery query) {
        List<Integer> ids = new ArrayList<>();
        for (RecipeForList rcp : run(query).getRecipes()) {
            ids.add(rcp.getId());
        }
        return ids;
    }

    private List<Integer> sortedIds(RecipeQuery query) {
        List<Integer> ids = ids(query);
        // Natural order, so the check ignores the relevance order of the page.
        ids.sort(null);
        return ids;
    }

    @Test
    public void rebuildReportsProgressAndFindsEveryRecipeOnce() throws Exception {
        List<String> progress = new ArrayList<>();
        new Reindexer().reindexRecipes((processed, total) -> progress.add(processed + "/" + total));

        // One call per recipe, counted from 1 up to the total of six.
        assertEquals(Arrays.asList("1/6", "2/6", "3/6", "4/6", "5/6", "6/6"), progress);
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), sortedIds(query(null)));
    }

    @Test
    public void updateAndDeletesAreSeenAfterCommit() throws Exception {
        // Recipe 5 becomes "Chicken pie" and updateRecipe replaces its document, so "pie" now
        // finds it and "roast" finds nothing. Recipe 2 matches "pie" only through its
        // presentation.
        Recipe renamed = HostExample.recipe(5, "Chicken pie", 3, "chicken", "", null, 1, false, true, 0);
        host.indexer.beginIndexationTransaction();
        host.indexer.updateRecipe(renamed, host.foldersModel(), host.tagsModel(), false);
        host.indexer.commit();
        host.indexer.endIndexationTransaction();
        assertEquals(Arrays.asList(1, 2, 3, 5), sortedIds(query("pie")));
        assertEquals(Arrays.asList(), ids(query("roast")));

        host.indexer.beginIndexationTransaction();
        host.indexer.deleteRecipe(renamed, false);
        // Folder 1 holds folder 2: recipes 1, 2 and 3 go with recipes 4 and 6.
        host.indexer.deleteRecipesFromFolder(1, false);
        host.indexer.commit();
        host.indexer.endIndexationTransaction();
        // Recipe 5 and the five recipes of folders 1 and 2 were every recipe, so nothing is left.
        assertEquals(0, run(query(null)).getTotalHits());
    }

    @Test
    public void rollbackLeavesNothingOfTheTransaction() throws Exception {
        host.indexer.beginIndexationTransaction();
        host.indexer.deleteRecipe(host.recipes.get(1), false);
        // Drops the deletion of recipe 1, so only recipe 2 is missing after the second
        // transaction.
        host.indexer.rollback();
        host.indexer.endIndexationTransaction();

        host.indexer.beginIndexationTransaction();
        host.indexer.deleteRecipe(host.recipes.get(2), false);
        host.indexer.commit();
        host.indexer.endIndexationTransaction();
        assertEquals(Arrays.asList(1, 3, 4, 5, 6), sortedIds(query(null)));
    }

    @Test
    public void writesNeedTheirOwnTransaction() throws Exception {
        try {
            // No transaction is open, so the write must throw.
            host.indexer.deleteRecipe(host.recipes.get(1), false);
            fail("write outside a transaction");
        } catch (IndexationException expected) {
        }
        host.indexer.beginIndexationTransaction();
        try {
            host.indexer.beginIndexationTransaction();
            fail("second begin on the same thread");
        } catch (IndexationException expected) {
        } finally {
            host.indexer.endIndexationTransaction();
        }
    }

    @Test
    public void keywordsArePrefixesAllNeededInTitleOrContent() {
        // Keywords match as prefixes: "pump" finds "Pumpkin pie".
        assertEquals(Arrays.asList(3), ids(query("pump")));
        // Every keyword is needed: recipe 3 has "pie" but no "apple", and recipe 2 matches through
        // its presentation.
        assertEquals(Arrays.asList(1, 2), sortedIds(query("apple pie")));
        // ingredients, free tags
        assertEquals(Arrays.asList(1, 6), sortedIds(query("flour butter")));
        assertEquals(6, run(query("homemade")).getTotalHits());
    }

    @Test
    public void frenchAnalysisDropsElidedArticles() throws Exception {
        host = HostExample.register("fr", tmp.newFolder().toPath());
        new Reindexer().reindexRecipes(null);

        // Matches "l'ensemble" in recipe 2's ingredients once the elided article is removed.
        assertEquals(Arrays.asList(2), ids(query("ensemble")));
        // The plural finds "Tarte" through the stemmer.
        assertEquals(Arrays.asList(2), ids(query("tartes")));
    }

    @Test
    public void filters() {
        RecipeQuery query = query(null);
        query.setFavorites(true);
        assertEquals(Arrays.asList(1, 4), sortedIds(query));

        query = query(null);
        query.setTried(true);
        assertEquals(Arrays.asList(1, 2, 5), sortedIds(query));

        query = query(null);
        query.setNotTried(true);
        assertEquals(Arrays.asList(3, 4, 6), sortedIds(query));

        query = query(null);
        query.setWithPics(true);
        assertEquals(Arrays.asList(1, 3, 5), sortedIds(query));

        query = query(null);
        query.getTags().addAll(Arrays.asList(2, 3));
        // Recipe 1 has tags 1 and 2 and recipe 3 only tag 3, so only recipe 6, tagged "2 3", is
        // left.
        assertEquals(Arrays.asList(6), sortedIds(query));

        query = query(null);
        query.setFolderId(1);
        // Folder 2 sits under folder 1, so its recipes 1, 2 and 3 come with 4 and 6; recipe 5 is
        // in folder 3.
        assertEquals(Arrays.asList(1, 2, 3, 4, 6), sortedIds(query));

        query = query(null);
        query.setSource("example.com");
        assertEquals(Arrays.asList(1, 3, 5), sortedIds(query));
    }

    @Test
    public void sortOrders() {
        RecipeQuery query = query(null);
        query.setSort(RecipeQuery.SortOrder.CreationDate);
        // Creation dates grow with the id, so newest first runs from 6 down to 1.
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), ids(query));
        query.setSort(RecipeQuery.SortOrder.Rating);
        assertEquals(Arrays.asList(2, 1, 3, 4, 5, 6), ids(query));
        // "Cr\u00e8me" sorts as "creme", before "crumble"
        query.setSort(RecipeQuery.SortOrder.Title);
        assertEquals(Arrays.asList(1, 4, 6, 3, 5, 2), ids(query));
        // a title match weighs more than a match in the presentation only
        query = query("pie");
        // Recipes 1 and 3 have "pie" in the title and come first; recipe 2 has it only in its
        // presentation.
        assertEquals(2, (int) ids(query).get(2));
    }

    @Test
    public void pagesLeaveOutRecipesTheManagerNoLongerHas() {
        RecipeQuery query = query(null);
        query.setSort(RecipeQuery.SortOrder.Title);
        query.setRcpPerPage(2);
        query.setPage(2);
        // Page 2 at two per page holds the third and fourth titles.
        assertEquals(Arrays.asList(6, 3), ids(query));
        query.setPage(0);
        // Page 0 gives the same recipes as page 1.
        assertEquals(Arrays.asList(1, 4), ids(query));
        // a page past the last hit, e.g. kept after the results shrank
        query.setPage(5);
        assertEquals(Arrays.asList(), ids(query));
        query.setPage(0);

        // Recipe 4 stays in the index but the manager now returns null for it. Page 0 keeps only
        // recipe 1, while the hit count stays at 6.
        host.recipes.remove(4);
        RecipeQueryResult result = run(query);
        assertEquals(1, result.getRecipes().size());
        assertEquals(6, result.getTotalHits());
    }

    @Test
    public void countsIgnoreTheirOwnFilter() {
        RecipeQuery query = query(null);
        query.setFolderId(2);
        query.setSource("example.com");
        RecipeQueryResult result = run(query);

        assertEquals(Arrays.asList(1, 3), sortedIds(query));
        // per folder: every folder, recipes of example.com
        assertEquals(2, result.getNbrByFolders().get(1));
        assertEquals(1, result.getNbrByFolders().get(3));
        // per tag: recipes 1 and 3 only
        assertEquals(1, result.getNbrByTags().get(1));
        // Of the two hits, tag 1 is on recipe 1 only. Tag 4 does not exist, so SparseIntArray
        // gives 0.
        assertEquals(0, result.getNbrByTags().get(4));
        // per source: every source, recipes of folder 2
        assertEquals(2, (int) result.getNbrBySources().get("example.com"));
        assertEquals(1, (int) result.getNbrBySources().get("example.org"));
        assertEquals(Arrays.asList("example.com", "example.org"), host.sources);
    }

    @Test
    public void queryWithoutIndexComesBackFailed() throws Exception {
        host = HostExample.register("en", tmp.newFolder().toPath());
        // Nothing was indexed in the new folder; the error comes back in the result instead of
        // being thrown.
        assertTrue(host.searcher.executeRecipeQuery(query("pie")).isFailed());
    }

    @Test
    public void padNumber() {
        // Leading zeros fill the number up to the width.
        assertEquals("00042", RecipeDocumentBuilder.padNumber(42, 5));
        // A number wider than the width is kept whole.
        assertEquals("123456", RecipeDocumentBuilder.padNumber(123456, 3));
    }
}
