/*
 * Builds an English Lucene analysis chain: standard tokenizing, removal of possessive 's,
 * lowercasing, optional stop-word removal and Porter stemming. The create factory chooses between
 * the StandardAnalyzer stop set and an empty set, and createComponents assembles the filter chain
 * for each field.
 */
package com.teltevio.clientindexer.lucene5.indexer;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.StopFilter;
import org.apache.lucene.analysis.en.EnglishPossessiveFilter;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.standard.StandardFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.analysis.util.StopwordAnalyzerBase;

public final class EnglishAnalyzerNoStem extends StopwordAnalyzerBase {

    public static CharArraySet getDefaultStopSet(){
        return DefaultSetHolder.DEFAULT_STOP_SET;
    }

    /**
     * Holder class, so the default stop set is only resolved on first use by getDefaultStopSet or
     * the no-arg constructor.
     */
    private static class DefaultSetHolder {
        final static CharArraySet DEFAULT_STOP_SET;
        static {
            DEFAULT_STOP_SET = StandardAnalyzer.STOP_WORDS_SET;
        }
    }

    /**
     * With false, the analyzer gets the CharArraySet.EMPTY_SET instance itself, which
     * createComponents recognises in order to leave out the StopFilter.
     */
    public static EnglishAnalyzerNoStem create(boolean withStopWords){
        if (withStopWords)
            return new EnglishAnalyzerNoStem();
        return new EnglishAnalyzerNoStem(CharArraySet.EMPTY_SET);
    }

    private EnglishAnalyzerNoStem() {
        this(DefaultSetHolder.DEFAULT_STOP_SET);
    }

    private EnglishAnalyzerNoStem(CharArraySet stopwords) {
        super(stopwords);
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName) {
        //tokeniser
        final StandardTokenizer source = new StandardTokenizer();
        // The tokenizer is kept in its own variable because TokenStreamComponents needs it as the
        // source, separate from the end of the filter chain.
        TokenStream result = new StandardFilter(source);

        //remove 's
        result = new EnglishPossessiveFilter(result);

        //lowercase
        result = new LowerCaseFilter(result);

        //stop words
        if (stopwords != CharArraySet.EMPTY_SET){
            // Reached only when the stop set is not the EMPTY_SET instance; the check compares
            // references, not contents.
            result = new StopFilter(result, stopwords);
        }

        //stemmer
        result = new PorterStemFilter(result);

        // Returning source separately lets Lucene set each new reader on the tokenizer, while
        // result is the stream that indexing reads.
        return new TokenStreamComponents(source, result);
    }
}
