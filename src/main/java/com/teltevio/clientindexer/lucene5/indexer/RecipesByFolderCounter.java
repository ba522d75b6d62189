/*
 * Counts, for each cached folder, how many recipes of a query's result BitSet lie in that folder,
 * leaving out folders with no match. The per-folder BitSets come from the searcher's rebuild and
 * are replaced as a whole by the setter.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.commons.utils.SparseArray;
import com.teltevio.commons.utils.SparseIntArray;

import java.util.BitSet;

public class RecipesByFolderCounter
{
	private SparseArray<BitSet> _recipesByFolderBitSet = new SparseArray<>();

	public void setRecipesByFolderBitSet(SparseArray<BitSet> recipesByFolderBitSet)
	{
		_recipesByFolderBitSet = recipesByFolderBitSet;
	}

	SparseIntArray getRecipesInFolders(BitSet currentQueryResults)
	{
		SparseIntArray result = new SparseIntArray();

		BitSet save = currentQueryResults;
		currentQueryResults = (BitSet)save.clone();
		for(int ndx=0 ; ndx<_recipesByFolderBitSet.size() ; ndx++)
		{
			int folderId = _recipesByFolderBitSet.keyAt(ndx);
			BitSet b = _recipesByFolderBitSet.get(folderId);

			if(b != null)
			{
				// AND then OR with the original restores the working copy for the next folder
				// without a new clone, and the caller's BitSet is never changed. With results
				// {1,4,9} and folder {4,9,12}, the count is 2.
				currentQueryResults.and(b);
				int nbr = currentQueryResults.cardinality();
				currentQueryResults.or(save);

				if(nbr>0)
					result.put(folderId, nbr);
			}		
		}
		
		return result;
	}
}
