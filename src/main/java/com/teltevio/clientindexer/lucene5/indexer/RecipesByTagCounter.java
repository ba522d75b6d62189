/*
 * Counts, for each cached tag, how many recipes of a query's result BitSet carry that tag, leaving
 * out tags with no match. The per-tag BitSets are swapped in by the searcher after each rebuild.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.commons.utils.SparseArray;
import com.teltevio.commons.utils.SparseIntArray;

import java.util.BitSet;

public class RecipesByTagCounter
{
	private SparseArray<BitSet> _recipesByTagBitSet = new SparseArray<>();

	public void setRecipesByTagBitSet(SparseArray<BitSet> recipesByTagBitSet)
	{
		_recipesByTagBitSet = recipesByTagBitSet;
	}

	SparseIntArray getRecipesInTags(BitSet currentQueryResults)
	{
		SparseIntArray result = new SparseIntArray();

		BitSet save = currentQueryResults;
		currentQueryResults = (BitSet)save.clone();
		for(int ndx=0 ; ndx<_recipesByTagBitSet.size() ; ndx++)
		{
			int tagId = _recipesByTagBitSet.keyAt(ndx);
			BitSet b = _recipesByTagBitSet.get(tagId);

			if(b != null)
			{
				// The AND, count and OR restore leave the working copy equal to the query results
				// before the next tag, so each count is a plain intersection size.
				currentQueryResults.and(b);
				int nbr = currentQueryResults.cardinality();
				currentQueryResults.or(save);

				if(nbr>0)
					result.put(tagId, nbr);
			}
		}

		return result;
	}
}
