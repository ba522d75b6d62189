/*
 * Runs recipe searches against the on-disk Lucene index and returns the hits together with recipe
 * counts per folder, tag and source. The reader and searcher are opened lazily and rebuilt after
 * onIndexChanged raises a flag. Each rebuild walks every live document once to fill a doc-id to
 * recipe-id lookup and one BitSet per folder, tag and source, which are handed to the three
 * counter objects. A query builds a boolean query from toggles, keywords, tags, folder and source,
 * runs it, and intersects its matches with those cached BitSets. The methods that touch the reader
 * or the caches are synchronized on the instance, and close drops everything so the next query
 * reopens from scratch.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppComponents;
import com.teltevio.clientcore.indexer.IRecipeSearcher;
import com.teltevio.clientcore.indexer.RecipeQuery;
import com.teltevio.clientcore.indexer.RecipeQueryResult;
import com.teltevio.commons.items.RecipeForList;
import com.teltevio.commons.utils.SparseArray;
import com.teltevio.commons.utils.SparseIntArray;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.logging.Log;
import org.apache.ibatis.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SortedDocValues;
import org.apache.lucene.index.SortedNumericDocValues;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.queryparser.analyzing.AnalyzingQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SimpleCollector;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;

public class RecipeSearcher implements IRecipeSearcher
{	
	private final Log _logger = LogFactory.getLog(getClass());
	
	private DirectoryReader _indexReader;
	private IndexSearcher _searcher;
	/**
	 * Set by onIndexChanged and cleared only at the end of a completed rebuild; while it is false
	 * and a searcher exists, queries reuse the cached lookups and counters.
	 */
	private boolean _indexChanged = false;
	
	private SparseIntArray _docIdToRecipeIdLookup; //correspondance entre l'id lucene de recherche et l'id dans la db d'une recette
	private RecipesByFolderCounter _recipesByFolderCounter; //contient les get recipes in folder
	private RecipesByTagCounter _recipesByTagCounter; //contient les get recipes in tag
	private RecipesBySourceCounter _recipesBySourceCounter; //contient les get recipes in source
	/**
	 * numDocs of the reader at the last rebuild, reported as the collection total in every result;
	 * reset to zero by close.
	 */
	private int _totalNbrRecipes;
	
	/**
	 * Called after each rebuild with the distinct source labels, sorted without regard to case.
	 */
	private ISourceListLoadedListener _sourceListLoadedListener;
	
	public void setSourceListLoadedListener(ISourceListLoadedListener listener)
	{
		_sourceListLoadedListener = listener;
	}
	
	@Override
	public synchronized void close() throws IOException
	{
		// _searcher and _indexReader are assigned together, so a non-null searcher means there is
		// an open reader to close.
		if( _searcher != null )
			_indexReader.close();
		_searcher = null;
		_indexReader = null;
		
		_docIdToRecipeIdLookup = null;
		_recipesByFolderCounter = null;
		_recipesByTagCounter = null;
		_recipesBySourceCounter = null;
		
		_totalNbrRecipes = 0;
	}
	
	/**
	 * Returns at once when a searcher exists and no change was flagged; otherwise it opens or
	 * refreshes the reader and rebuilds every lookup from a full scan.
	 */
	private synchronized void updateSearcherIfNeeded() throws Exception
	{
		if( _searcher != null && !_indexChanged)
			return;
		
		if(_searcher == null)
			_indexReader = DirectoryReader.open(getIndexDirectory());
		else
		{
			// openIfChanged returns null when nothing changed on disk; the old reader is then
			// kept, but the caches are still rebuilt because the flag was set.
			DirectoryReader newReader = DirectoryReader.openIfChanged(_indexReader);
			if( newReader != null )
			{
				// The old reader is closed only after a newer one has been obtained, so
				// _indexReader never points at a closed reader here.
				_indexReader.close();
				_indexReader = newReader;
			}
		}
		
		_searcher = new IndexSearcher(_indexReader);			
		
		_recipesByFolderCounter = new RecipesByFolderCounter();
		_recipesByTagCounter = new RecipesByTagCounter();
		_recipesBySourceCounter = new RecipesBySourceCounter();
		_docIdToRecipeIdLookup = new SparseIntArray();

		long start = System.nanoTime();
		// Used only as the initial BitSet size; a BitSet grows if a higher index is set.
		final int nbrDoc = _indexReader.numDocs();
		
		// Keyed by folder id, tag id and source label; bit n is set when the recipe at top-level
		// doc id n belongs to that key.
		final SparseArray<BitSet> recipesInFolderCountCache = new SparseArray<>();
		final SparseArray<BitSet> recipesInTagsCountCache = new SparseArray<>();
		final Map<String, BitSet> recipesInSourcesCountCache = new HashMap<>();
		final Set<String> sources = new HashSet<>();
		
		// A match-all query with this collector visits every live document once, segment by
		// segment, so the rebuild costs a full pass over the index.
		_searcher.search(new MatchAllDocsQuery(), new SimpleCollector()
		{
			private NumericDocValues _recipeIdsDocValues;
			private SortedNumericDocValues _foldersDocsValues;
			private SortedNumericDocValues _tagsDocsValues;
			private SortedDocValues _sourcesDocvalues;
			private int _docBase;
			
			@Override
			protected void doSetNextReader(LeafReaderContext context) throws IOException
			{
				// Doc values are per segment; folder, tag and source values may be absent from a
				// segment and come back null, which is why each is checked before use.
				_recipeIdsDocValues = context.reader().getNumericDocValues(RecipeDocumentBuilder.ID_DOC_VALUE);
				_foldersDocsValues = context.reader().getSortedNumericDocValues(RecipeDocumentBuilder.FOLDER_DOC_VALUE);
				_tagsDocsValues = context.reader().getSortedNumericDocValues(RecipeDocumentBuilder.TAG_DOC_VALUE);
				_sourcesDocvalues = context.reader().getSortedDocValues(RecipeDocumentBuilder.SOURCE_DOC_VALUE);

				//get all sources
				if(_sourcesDocvalues != null)
				{
					// Reads every distinct label in this segment's source dictionary into the
					// shared set, which merges the labels across segments.
					TermsEnum termsEnum = _sourcesDocvalues.termsEnum();
					BytesRef val = termsEnum.next();
					while(val != null)
					{
						String sourceLabel = val.utf8ToString();
						sources.add(sourceLabel);
						
						val = termsEnum.next();
					}
				}
				
				// collect receives segment-local doc ids; adding docBase gives the top-level id
				// the searcher reports, e.g. local doc 5 in a segment starting at 1000 is stored
				// as 1005.
				_docBase = context.docBase;
			}

			@Override
			public void collect(int doc) throws IOException
			{
				int recipeId = (int)_recipeIdsDocValues.get(doc);
				_docIdToRecipeIdLookup.put( doc + _docBase , recipeId );
				
				if( _foldersDocsValues != null )
				{
					// A recipe may hold several folder ids; with folders 3 and 7 its bit is set in
					// both folder BitSets.
					_foldersDocsValues.setDocument(doc);
					for(int ndx=0 ; ndx<_foldersDocsValues.count() ; ndx++)
					{
						int folderId = (int) _foldersDocsValues.valueAt(ndx);
						BitSet bitset = recipesInFolderCountCache.get(folderId);
						if( bitset == null)
						{
							bitset = new BitSet(nbrDoc);
							recipesInFolderCountCache.put(folderId, bitset);
						}
						bitset.set(doc + _docBase);
					}
				}
				
				if( _tagsDocsValues != null )
				{
					_tagsDocsValues.setDocument(doc);
					for(int ndx=0 ; ndx<_tagsDocsValues.count() ; ndx++)
					{
						int tagId = (int) _tagsDocsValues.valueAt(ndx);
						BitSet bitset = recipesInTagsCountCache.get(tagId);
						if( bitset == null)
						{
							bitset = new BitSet(nbrDoc);
							recipesInTagsCountCache.put(tagId, bitset);
						}
						bitset.set(doc + _docBase);
					}
				}
				
				if( _sourcesDocvalues != null )
				{
					BytesRef sourceByteRef = _sourcesDocvalues.get(doc);
					// A zero-length value means the document has no source, so such recipes are
					// counted under no source label.
					if(sourceByteRef.length > 0)
					{
						String source = sourceByteRef.utf8ToString();
						BitSet bitset = recipesInSourcesCountCache.get(source);
						if( bitset == null)
						{
							bitset = new BitSet(nbrDoc);
							recipesInSourcesCountCache.put(source, bitset);
						}
						bitset.set(doc + _docBase);
					}
				}
			}

			@Override
			public boolean needsScores()
			{
				// Tells Lucene not to compute scores, since this pass only records membership.
				return false;
			}
		});
		
		_totalNbrRecipes = nbrDoc;
		
		_recipesByFolderCounter.setRecipesByFolderBitSet(recipesInFolderCountCache);
		_recipesByTagCounter.setRecipesByTagBitSet(recipesInTagsCountCache);
		_recipesBySourceCounter.setRecipesBySourceBitSet(recipesInSourcesCountCache);
		
		// Cleared only after the new counters hold their BitSets; if anything above throws, the
		// flag stays set and the next query retries the rebuild.
		_indexChanged = false;
		
		System.out.println("time to reload lookups :" + String.valueOf( (System.nanoTime()-start)/1000000 ) );
		
		if(_sourceListLoadedListener != null)
		{
			List<String> sortedSources = new ArrayList<>(sources);
			sortedSources.sort(String::compareToIgnoreCase);
			_sourceListLoadedListener.onSourceListLoaded(sortedSources);
		}
	}
	
	private FSDirectory getIndexDirectory() throws IOException
	{
		// The path comes from the current collection, so switching collections followed by close
		// makes the next open read a different index.
		String indexDir = AppComponents.getCollectionManager().getCurrentCollectionDirs().getIndexationDir();
		return FSDirectory.open(Paths.get(indexDir));
	}

	@Override
	public synchronized void onIndexChanged()
	{
		_indexChanged = true;
	}
	
	public RecipeQueryResult executeRecipeQuery(RecipeQuery query)
	{
		return executeRecipeQuery(query, true, false);
	}
	
	/**
	 * Builds one base query and two variants without the folder or source filter, so folder counts
	 * ignore the chosen folder and source counts ignore the chosen source, while tag counts use
	 * every filter. Any exception, including a failure to open the index, is logged and stored in
	 * the result instead of being thrown.
	 */
	public synchronized RecipeQueryResult executeRecipeQuery(RecipeQuery queryParam, boolean logtime, boolean includeResultByFolders)
	{
		RecipeQueryResult result = new RecipeQueryResult(queryParam);
		
		try
		{
			long start = System.nanoTime();
			
			updateSearcherIfNeeded(); //update index si besoin

			BooleanQuery.Builder queryBuilder = new BooleanQuery.Builder(); 
			
			//éléments essentiels de la query (normaliser keywords)
			addTogglesToQuery(queryParam, queryBuilder);
			
			// Keywords are first analyzed into terms, each turned into a prefix term, and then
			// parsed with a second analyzer; if analysis leaves no terms, no keyword clause is
			// added.
			if( queryParam.getKeywords() != null && queryParam.getKeywords().trim().length() > 0 )
			{
				try
				{
					Analyzer analyzer = RecipeAnalyzer.createAnalyzer(true);
					String newKeywords = processKeywords(queryParam.getKeywords(), analyzer);
					if(newKeywords.length()>0)
					{
						analyzer = RecipeAnalyzer.createAnalyzer(false);
						addKeywordsToQuery(queryBuilder, analyzer, newKeywords);
					}
				}
				catch(ParseException e)
				{
					_logger.error(e.getMessage(), e);
					result.setFailed(e);
					return result;
				}
			}
			else
			{
				// Without keywords, a match-all filter lets the query return every recipe that
				// passes the other filters, without scoring.
				queryBuilder.add(new MatchAllDocsQuery(), BooleanClause.Occur.FILTER);
			}
			
			//tri
			Sort sort = getQuerySort(queryParam);

			//build query sources filters for sources counts
			addTagsToQuery(queryParam, queryBuilder);
			//sans  filter folders
			Query baseQuery = queryBuilder.build();
			BooleanQuery.Builder qNoFolder = new BooleanQuery.Builder();
			qNoFolder.add( baseQuery , BooleanClause.Occur.MUST );
			addSourcesFiltersToQuery(queryParam, qNoFolder);
			BooleanQuery queryWithoutFolderFilter = qNoFolder.build();
			//sans  filter sources
			BooleanQuery.Builder qNoSource = new BooleanQuery.Builder();
			qNoSource.add( baseQuery , BooleanClause.Occur.MUST );
			addFolderFilterToQuery(queryParam, qNoSource);
			BooleanQuery queryWithoutSourceFilter = qNoSource.build();
			
			//renflouer query filters
			addFolderFilterToQuery(queryParam, queryBuilder);
			addSourcesFiltersToQuery(queryParam, queryBuilder);
			
			//execute query
			int maxDoc = _indexReader.numDocs();
			// Every hit is collected, not a page; search needs a count of at least one, so an
			// empty index asks for one.
			if( maxDoc == 0)
				maxDoc = 1;
						
			// The builder now holds the base clauses plus both folder and source filters, which
			// makes this the query whose hits are returned.
			BooleanQuery finalQuery = queryBuilder.build();
			
			TopDocs searchResult;
			if(sort == null)
				searchResult = _searcher.search(finalQuery, maxDoc);
			else
				searchResult = _searcher.search(finalQuery, maxDoc, sort);
			
			// Each variant's full match set as a BitSet of top-level doc ids, ready to be
			// intersected with the cached per-key BitSets.
			BitSet alldocsWithoutFolderFilter = QueryUtils.queryIntoBitSet(queryWithoutFolderFilter, _searcher);
			BitSet alldocsWithAllFilters = QueryUtils.queryIntoBitSet(finalQuery, _searcher);
			BitSet alldocsWithoutSourceFilter = QueryUtils.queryIntoBitSet(queryWithoutSourceFilter, _searcher);
			
			SparseIntArray nbrRecipesByFolders = _recipesByFolderCounter.getRecipesInFolders(alldocsWithoutFolderFilter);
			SparseIntArray nbrRecipesByTags = _recipesByTagCounter.getRecipesInTags(alldocsWithAllFilters);
			Map<String, Integer> nbrRecipesBySources = _recipesBySourceCounter.getRecipesInSources(alldocsWithoutSourceFilter);
			
			// Hits are mapped to recipe ids through the lookup filled during the last rebuild.
			List<RecipeForList> rcpList = RecipeDocumentBuilder.hitsToRecipe(searchResult, queryParam, _docIdToRecipeIdLookup);
			
			result.setResults(_totalNbrRecipes, searchResult.totalHits, rcpList, nbrRecipesByFolders, nbrRecipesByTags, nbrRecipesBySources);
	
			System.out.println("total query time:" + String.valueOf( (System.nanoTime()-start)/1000000 ) );
		}
		catch(Exception e)
		{
			_logger.error(e.getMessage(), e);
			result.setFailed(e);
		}
		
		return result;
	}
	
	protected void addFolderFilterToQuery(RecipeQuery query, BooleanQuery.Builder queryBuilder)
	{
		// A folder id of -1 means no folder restriction.
		if( query.getFolderId() != -1)
		{
			Term term = new Term(RecipeDocumentBuilder.FOLDER_PATH, String.valueOf(query.getFolderId()));
			TermQuery termQuery = new TermQuery(term);
			queryBuilder.add(termQuery, BooleanClause.Occur.FILTER);
		}
	}
	
	private BooleanQuery.Builder cloneBuilder(BooleanQuery.Builder builder)
	{
		BooleanQuery.Builder clone = new BooleanQuery.Builder();
		BooleanQuery sampleQuery = builder.build();
		
		clone.setDisableCoord(sampleQuery.isCoordDisabled());
		clone.setMinimumNumberShouldMatch(sampleQuery.getMinimumNumberShouldMatch());
		for(BooleanClause clause : sampleQuery.clauses())
			clone.add(clause);

		return clone;
	}
	
	/**
	 * Parses the keywords once against the title and once against the content, each requiring
	 * every term (AND). With "a* b*", a recipe matches if its title holds both or its content
	 * holds both, not one term in each. The pair is added as MUST, so keywords both restrict and
	 * score the hits.
	 */
	private void addKeywordsToQuery(BooleanQuery.Builder finalQuery, Analyzer analyzer, String newKeywords) throws ParseException
	{
		BooleanQuery.Builder kwQueryBuilder = new BooleanQuery.Builder();
		QueryParser qp = new AnalyzingQueryParser(RecipeDocumentBuilder.TITLE, analyzer);
		qp.setDefaultOperator(QueryParser.AND_OPERATOR);
		Query qTitle = qp.parse(newKeywords);
		qp = new AnalyzingQueryParser(RecipeDocumentBuilder.CONTENT, analyzer);
		qp.setDefaultOperator(QueryParser.AND_OPERATOR);
		Query qContent = qp.parse(newKeywords);
		
		kwQueryBuilder.add(qTitle, BooleanClause.Occur.SHOULD);
		kwQueryBuilder.add(qContent, BooleanClause.Occur.SHOULD);
		finalQuery.add(kwQueryBuilder.build(), BooleanClause.Occur.MUST);
	}
	
	private void addTagsToQuery(RecipeQuery query, BooleanQuery.Builder finalQuery)
	{
		// Each tag is a separate FILTER clause, so a recipe must carry every selected tag; an
		// empty set adds nothing.
		Set<Integer> tags = query.getTags();
		
		for(Integer tagId : tags)
		{
			Term term = new Term(RecipeDocumentBuilder.TAG_PATH, String.valueOf(tagId.intValue()));
			TermQuery termQuery = new TermQuery(term);
			finalQuery.add(termQuery, BooleanClause.Occur.FILTER);
		}
	}

	private void addSourcesFiltersToQuery(RecipeQuery query, BooleanQuery.Builder finalQuery)
	{
		// A null source means no source filter; otherwise the label must match the indexed term
		// exactly.
		String source = query.getSource();

		if(source == null)
			return;
		
		Term term = new Term(RecipeDocumentBuilder.SOURCE, source);
		TermQuery termQuery = new TermQuery(term);
		finalQuery.add(termQuery, BooleanClause.Occur.FILTER);
	}

	private void addTogglesToQuery(RecipeQuery query, BooleanQuery.Builder finalQuery)
	{
		if(query.getFavorites())
		{
			Term term = new Term(RecipeDocumentBuilder.FAVORITE,"1");
			finalQuery.add(new TermQuery(term), BooleanClause.Occur.FILTER);
		}
		if(query.getTried())
		{
			Term term = new Term(RecipeDocumentBuilder.TRIED, "1");
			finalQuery.add(new TermQuery(term), BooleanClause.Occur.FILTER);
		}
		// If both tried and not-tried are requested, both filters apply and nothing can match.
		if(query.getNotTried())
		{
			Term term = new Term(RecipeDocumentBuilder.TRIED, "0");
			finalQuery.add(new TermQuery(term), BooleanClause.Occur.FILTER);
		}
		if(query.getWithPics())
		{				
			Term term = new Term(RecipeDocumentBuilder.WITH_PICS, "1");
			finalQuery.add(new TermQuery(term), BooleanClause.Occur.FILTER);
		}
	}

	/**
	 * Rewrites the keywords as analyzed terms, each followed by "*" and separated by spaces, with
	 * the trailing space trimmed; the result is empty when the analyzer yields no tokens. reset,
	 * end and close are called in the order the TokenStream contract requires.
	 */
	private String processKeywords(String keywords, Analyzer analyzer) throws IOException
	{
		StringBuffer bufNewKeywords = new StringBuffer();
		
		TokenStream tokenStream = analyzer.tokenStream("", new StringReader(keywords));
		CharTermAttribute charTermAttribute = tokenStream.getAttribute(CharTermAttribute.class);
		tokenStream.reset();
		while (tokenStream.incrementToken())
		{
			String term = charTermAttribute.toString();
			bufNewKeywords.append( term ).append("* ");
		}
		tokenStream.end();
		tokenStream.close();
		
		return bufNewKeywords.toString().trim();
	}
	
	private Sort getQuerySort(RecipeQuery query)
	{
		SortField sortField = null;
		
		// Relevance returns a null Sort so hits stay in score order; creation date and rating are
		// sorted descending (reverse is true), and any other value sorts by title ascending.
		switch(query.getSort())
		{
			case Relevance:
				//rien a faire
				break;
				
			case CreationDate:
				sortField = new SortedNumericSortField(RecipeDocumentBuilder.CREATION_DATE, SortField.Type.LONG, true);
				break;
			case Rating:
				sortField = new SortedNumericSortField(RecipeDocumentBuilder.RATING, SortField.Type.INT, true);
				break;
				
			default:
				sortField = new SortField(RecipeDocumentBuilder.TITLE_FOR_SORT, SortField.Type.STRING);
				break;
		}
		
		if(sortField == null)
			return null;
		else
			return new Sort(sortField);
	}
}
