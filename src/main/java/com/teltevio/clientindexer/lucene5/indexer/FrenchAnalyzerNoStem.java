package com.teltevio.clientindexer.lucene5.indexer;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.fr.FrenchLightStemFilter;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.analysis.util.ElisionFilter;
import org.apache.lucene.analysis.util.StopwordAnalyzerBase;

/**
 * Analyzer pipeline: standard tokenizer, optional elision of articles (l', d'...), lowercasing,
 * optional stop words, then light French stemming, as the English analyzer keeps its stemmer.
 */
public final class FrenchAnalyzerNoStem extends StopwordAnalyzerBase {

    private final boolean withElisionFilter;

    /**
     * With withStopWords false, the empty set is passed and createComponents then skips the
     * StopFilter entirely.
     */
    public static FrenchAnalyzerNoStem create(boolean withStopWords, boolean withElisionFilter){
        // createComponents tests this exact EMPTY_SET instance by identity (!=), so another empty
        // set would still add a StopFilter.
        CharArraySet stopwords = withStopWords ? FrenchAnalyzer.getDefaultStopSet() : CharArraySet.EMPTY_SET;
        return new FrenchAnalyzerNoStem(stopwords, withElisionFilter);
    }

    private FrenchAnalyzerNoStem(CharArraySet stopwords, boolean withElisionFilter) {
        // StopwordAnalyzerBase keeps the set in the protected field stopwords read in
        // createComponents.
        super(stopwords);
        this.withElisionFilter = withElisionFilter;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        //tokeniser
        final StandardTokenizer source = new StandardTokenizer();
        TokenStream result = new StandardFilter(source);

        //remove l', d', qu'...
        if (withElisionFilter){
            // Elision turns "l'ensemble" into "ensemble", which is why the French test finds
            // recipe 2 by "ensemble".
            result = new ElisionFilter(result, FrenchAnalyzer.DEFAULT_ARTICLES);
        }

        //lowercase
        result = new LowerCaseFilter(result);

        //stop words
        if (stopwords != CharArraySet.EMPTY_SET){
            // Placed after lowercasing, so a capitalised stop word at the start of a sentence is
            // dropped as well.
            result = new StopFilter(result, stopwords);
        }

        //stemmer
        result = new FrenchLightStemFilter(result);

        // The first argument must be the tokenizer, which takes each new input; result is the
        // chain whose end the index reads, stems included, so "tartes" finds "Tarte".
        return new TokenStreamComponents(source, result);
    }
}
