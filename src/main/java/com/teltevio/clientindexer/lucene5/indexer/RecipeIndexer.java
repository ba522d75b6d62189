/*
 * Maintains the recipe index on disk through one lazily opened IndexWriter, guarded by a
 * transaction bound to a single thread. A caller runs beginIndexationTransaction, which takes the
 * lock and records the thread's IndexTransactionID, then adds, updates or deletes recipes, then
 * commit or rollback, and finally endIndexationTransaction, which closes the writer and its
 * directory and releases the lock. Writes reach the writer through getIndexWriter, which checks
 * ownership of the transaction before opening the index in the current collection's indexation
 * directory. Documents come from RecipeDocumentBuilder, and a commit tells the recipe searcher the
 * index changed.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IndexationException;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.ibatis.logging.Log;
import org.apache.ibatis.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

public class RecipeIndexer implements IRecipeIndexer {



    /**
     * Null until the first write or createNewIndex, and set back to null by
     * endIndexationTransaction and close.
     */
    private IndexWriter _indexWriter;
    /**
     * IndexTransactionID of the thread holding the transaction, or -1 when none is open.
     */
    private int _currentTransactionId;
    /**
     * Held from beginIndexationTransaction until endIndexationTransaction, so only one thread at a
     * time can write.
     */
    private ReentrantLock _transactionLock;
    protected final Log _logger = LogFactory.getLog(getClass());
    private final FacetsConfig _facetsConfig = new FacetsConfig();


    public RecipeIndexer(){
        _transactionLock = new ReentrantLock();
        _currentTransactionId = -1;
    }

    private FSDirectory getIndexDirectory() throws IOException {
        return FSDirectory.open(Paths.get(AppComponents.getCollectionManager().getCurrentCollectionDirs().getIndexationDir()));
    }

    public IndexWriter getIndexWriter() throws IndexationException, IOException {
        validateTransaction();

        // Opens with CREATE_OR_APPEND, so an existing index is extended and a missing one is
        // created; later calls in the same transaction reuse this writer.
        if (_indexWriter == null) {
            IndexWriterConfig indexConfig = new IndexWriterConfig(RecipeAnalyzer.createAnalyzer(true));
            indexConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            _indexWriter  = new IndexWriter(getIndexDirectory(), indexConfig);
        }
        return _indexWriter;
    }

    @Override
    public boolean createNewIndex() throws Exception{
        // Returns false while a writer is open, so an index in use is not replaced.
        if (_indexWriter != null){
            _logger.error("could not create new index, index was open.");
            return false;
        }

        IndexWriterConfig indexConfig = new IndexWriterConfig(RecipeAnalyzer.createAnalyzer(true));
        // CREATE replaces any index already in the directory. This method does not check the
        // transaction, and the writer it opens is the one getIndexWriter then hands out.
        indexConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        _indexWriter  = new IndexWriter(getIndexDirectory(), indexConfig);

        return true;
    }

    @Override
    public void addRecipe(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, boolean prepareCommit) throws IndexationException {
        Document doc;
        try{
            // Any failure while building the document is wrapped, so callers only handle
            // IndexationException.
            doc = RecipeDocumentBuilder.recipeToDocument(recipe, folders, tags, _facetsConfig);
        }catch(Exception e){
            throw new IndexationException(e);
        }
        addDocument(doc, prepareCommit);
    }

    public void updateRecipe(Recipe recipe, ImmutableFoldersModel folders, ImmutableTagsModel tags, boolean prepareCommit) throws IndexationException{
        Document doc;
        try{
            doc = RecipeDocumentBuilder.recipeToDocument(recipe, folders, tags, _facetsConfig);
        }catch(Exception e){
            throw new IndexationException(e);
        }
        // Replacing by the recipe's ID term removes the old document for the recipe and adds the
        // new one.
        updateDocument(recipe.getId(), doc, prepareCommit);
    }

    /**
     * Remove the recipe from the index
     */
    public void deleteRecipe(Recipe recipe, boolean prepareCommit) throws IndexationException {
        deleteDocument(recipe.getId(), prepareCommit);
    }

    /**
     * Remove from the Index recipes from folder, all children included
     */
    public void deleteRecipesFromFolder(int idFolder, boolean prepareCommit) throws IndexationException {
        try {
            IndexWriter writer = getIndexWriter();
            // FOLDER_PATH holds every folder id on a recipe's path, so deleting by one id also
            // removes recipes in its subfolders: the path "1 4 9" matches a delete of folder 4.
            Term nfolder = new Term(RecipeDocumentBuilder.FOLDER_PATH ,String.valueOf(idFolder));
            writer.deleteDocuments(nfolder);
            if (prepareCommit)
                writer.prepareCommit();
        } catch (IOException e){
            _logger.error("Failed to remove documents from the lucene index.", e);
            throw new IndexationException(e.getMessage(), e);
        }
    }

    /**
     * Enter an Index-transaction necessary before calling write methods like update or index documents
     */
    @Override
    public void beginIndexationTransaction() throws IndexationException {
        // A second begin on the same thread is rejected here, because the ReentrantLock alone
        // would be acquired again. Another thread blocks in lock() until the owner ends its
        // transaction.
        if(_currentTransactionId != -1 && _currentTransactionId == IndexTransactionID.get())
            throw new IndexationException("Transaction d'indexation d\u00e9j\u00e0 en cours pour ce thread.");

        _transactionLock.lock();
        _currentTransactionId = IndexTransactionID.get();
    }

    private void validateTransaction() throws IndexationException {
        // Both checks are needed: the lock shows which thread holds the transaction, and the id,
        // renewed by IndexTransactionID.reset at each end, must match the one recorded at begin.
        boolean valid = _transactionLock.isHeldByCurrentThread() && _currentTransactionId == IndexTransactionID.get();
        if (!valid)
            throw new IndexationException("Doesn't own the indexation transaction.");
    }

    /**
     * call before endIndexationTransaction to avoid partial updates
     * @throws IndexationException
     */
    public void rollback() throws IndexationException {
        validateTransaction();
        if (_indexWriter != null) {
            try {
                // Lucene's rollback discards changes since the last commit and closes the writer.
                _indexWriter.rollback();
            } catch(Exception e){
                _logger.error("Could not rollback lucene transaction.",e);
                throw new IndexationException(e);
            }
        }
    }

    public void prepareCommit() throws IOException {
        // First phase of Lucene's two-phase commit, which commit() later completes. It neither
        // checks the transaction nor opens a writer.
        _indexWriter.prepareCommit();
    }

    /**
     * commit changes to disk and notify the searcher that the index changed
     */
    public void commit() throws IndexationException {
        validateTransaction();
        // With no writer opened in this transaction there is nothing to commit, and the searcher
        // is not notified.
        if (_indexWriter == null) return;
        try {
            _indexWriter.commit();
            // Runs only after commit returns without error.
            AppComponents.getRecipeSearcher().onIndexChanged();
        }catch(Exception e){
            _logger.error(e.getMessage(),e);
            throw new IndexationException(e);
        }
    }

    /**
     * Leave the indexation transaction, closing the writer and its directory and releasing the lock
     */
    @Override
    public void endIndexationTransaction() throws IndexationException {
        // Ownership is checked first, so a thread that does not hold the lock gets an
        // IndexationException instead of a failed unlock.
        validateTransaction();
        _currentTransactionId = -1;
        // The thread gets a new id on its next begin.
        IndexTransactionID.reset();
        try {
            if (_indexWriter != null) {
                _indexWriter.close();
                _indexWriter.getDirectory().close();
            }
        } catch (Exception ex) {
            _logger.error(ex.getMessage(), ex);
            throw new IndexationException(ex);
        } finally {
            // The lock is released and the writer dropped even when closing fails, so another
            // transaction can start and will open a new writer.
            _indexWriter = null;
            _transactionLock.unlock();
        }
    }

    private void addDocument(Document doc, boolean prepareCommit) throws IndexationException {
        try {
            IndexWriter writer = getIndexWriter();
            // Adds without removing any earlier document with the same ID; updateRecipe is the
            // path that replaces.
            writer.addDocument(doc);
            if (prepareCommit)
                writer.prepareCommit();
        } catch (IOException e){
            _logger.error("Failed to add a document to the lucene index.", e);
            throw new IndexationException(e.getMessage(), e);
        }
    }

    private void updateDocument(int idRecipe, Document doc, boolean prepareCommit) throws IndexationException {
        try {
            IndexWriter writer = getIndexWriter();
            Term rcpId = new Term(RecipeDocumentBuilder.ID ,String.valueOf(idRecipe));
            writer.updateDocument(rcpId, doc);
            if (prepareCommit)
                writer.prepareCommit();
        } catch (IOException e){
            _logger.error("Failed to add a document to the lucene index.", e);
            throw new IndexationException(e.getMessage(), e);
        }
    }

    private void deleteDocument(int idRecipe, boolean prepareCommit) throws IndexationException {
        try {
            IndexWriter writer = getIndexWriter();
            Term rcpId = new Term(RecipeDocumentBuilder.ID ,String.valueOf(idRecipe));
            // Removes every document carrying this ID term.
            writer.deleteDocuments(rcpId);
            if (prepareCommit)
                writer.prepareCommit();
        } catch (IOException e){
            _logger.error("Failed to remove a document to the lucene index.", e);
            throw new IndexationException(e.getMessage(), e);
        }
    }

    public void close() throws Exception{
        // Goes through getIndexWriter, so it needs the transaction and opens a writer if none is
        // open; it leaves the lock and the transaction id in place.
        IndexWriter writer = getIndexWriter();
        writer.close();
        writer.getDirectory().close();
        _indexWriter = null;
    }
}
