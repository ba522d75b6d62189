/*
 * Rebuilds the search index from the database in one auto-commit session. It loads every folder
 * and the tags for the configured language, closes the searcher so it drops its reader, and asks
 * the indexer for a new index, stopping quietly if that is refused. It then loads each listed
 * recipe by id and adds it inside a single indexation transaction, reporting progress after each
 * count.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.data.ITransactionManager;
import com.teltevio.clientcore.indexer.IRecipeIndexer;
import com.teltevio.clientcore.indexer.IReindexer;
import com.teltevio.commons.items.ImmutableFoldersModel;
import com.teltevio.commons.items.ImmutableTagsModel;
import com.teltevio.commons.items.Recipe;
import com.teltevio.commons.items.RecipeForList;

import java.util.List;

public class Reindexer implements IReindexer
{
	public void reindexRecipes(IIndexerProgressListener listener) throws Exception
	{
		try(ITransactionManager.DBTransaction tr = AppComponents.getTransactionManager().openAutoCommitSession())
		{
			String lang = AppConfig.getConfigValues().appLanguage;
			ImmutableFoldersModel folders = new ImmutableFoldersModel( AppComponents.getFolderDAO().getAllFolders() );
			ImmutableTagsModel tags = new ImmutableTagsModel( AppComponents.getTagsDAO().loadAllTags(lang) );
			
			IRecipeIndexer indexer = AppComponents.getRecipeIndexer();
			indexer.beginIndexationTransaction();			
				// Closing inside an indexation transaction releases the searcher's reader before
				// the index is recreated; the next query reopens it.
				AppComponents.getRecipeSearcher().close();
			indexer.endIndexationTransaction();
			
			if(!indexer.createNewIndex())
				return;
			
			List<RecipeForList> recipes = AppComponents.getRecipeManager().getRecipeList();
			int processedCount = 0;
			
			indexer.beginIndexationTransaction();
			try
			{
				for(RecipeForList rcpForList : recipes)
				{
					processedCount ++;
					// Progress is reported before each recipe is loaded, as the running count
					// against the list size.
					if( listener != null )
						listener.onIndexationProgress(processedCount, recipes.size());
					
					Recipe recipe = AppComponents.getRecipeManager().loadRecipe( rcpForList.getId() );
					indexer.addRecipe(recipe, folders, tags, false);
				}
			}
			finally
			{
				// Ends the indexation transaction even when loading or adding a recipe throws.
				indexer.endIndexationTransaction();
			}
		}
	}
}
