/*
 * Counts, for each cached source label, how many recipes of a query's result BitSet have that
 * source, leaving out sources with no match. The searcher replaces the whole map after each
 * rebuild.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecipesBySourceCounter
{
	private Map<String, BitSet> _recipesBySourceBitSet = new HashMap<>();

	public void setRecipesBySourceBitSet(Map<String, BitSet> recipesBySourceBitSet)
	{
		_recipesBySourceBitSet = recipesBySourceBitSet;
	}

	Map<String, Integer> getRecipesInSources(BitSet currentQueryResults)
	{
		Map<String, Integer> result = new HashMap<>();

		BitSet save = currentQueryResults;
		currentQueryResults = (BitSet)save.clone();

		for (Iterator<Map.Entry<String, BitSet>> iterator=_recipesBySourceBitSet.entrySet().iterator() ; iterator.hasNext() ;)
		{
			Map.Entry<String, BitSet> entry = iterator.next();
			String source = entry.getKey();
			BitSet b = entry.getValue();

			if(b != null)
			{
				// Intersect, count, then OR with the original to restore the working copy; results
				// {2,5} and source {5,8} give 1, and the caller's BitSet stays unchanged.
				currentQueryResults.and(b);
				int nbr = currentQueryResults.cardinality();
				currentQueryResults.or(save);

				if(nbr>0)
					result.put(source, nbr);
			}
		}

		return result;
	}
}
