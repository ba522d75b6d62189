/*
 * Runs a query and marks every matching document as a set bit at its index-wide doc number,
 * without computing scores.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SimpleCollector;

public class QueryUtils {
    public static BitSet queryIntoBitSet(Query query, final IndexSearcher searcher) throws IOException {
        final BitSet into = new BitSet(searcher.getIndexReader().maxDoc());
        searcher.search(query, new SimpleCollector() {
            private int docBase;

            // ignore scorer
            public void collect(int doc){
                // Doc numbers restart at zero in each leaf, so docBase is added: doc 3 in a leaf
                // with docBase 100 sets bit 103.
                into.set(doc + docBase);
            }

            @Override
            protected void doSetNextReader(LeafReaderContext context) throws IOException {
                docBase = context.docBase;
            }

            @Override
            public boolean needsScores() {
                return false;
            }
        });
        return into;
    }
}
