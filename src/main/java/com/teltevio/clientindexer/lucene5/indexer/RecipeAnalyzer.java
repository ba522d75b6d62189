package com.teltevio.clientindexer.lucene5.indexer;

import com.teltevio.clientcore.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;

public class RecipeAnalyzer {

    public static Analyzer createAnalyzer(boolean withElisionFilter) {
        final Map<String,Analyzer> analyzerPerField = new HashMap<>();

        analyzerPerField.put(RecipeDocumentBuilder.TAG_PATH, new WhitespaceAnalyzer());
        analyzerPerField.put(RecipeDocumentBuilder.FOLDER_PATH, new WhitespaceAnalyzer());

        // For "fr" the French analyzer is returned as built, so the whitespace analyzers in the
        // map are not used in that case.
        if (AppConfig.getConfigValues().appLanguage.equals("fr")) {
            return FrenchAnalyzerNoStem.create(false, withElisionFilter);
        }

        // withElisionFilter is only passed on in the French branch.
        Analyzer analyzer = EnglishAnalyzerNoStem.create(false);
        // Fields other than TAG_PATH and FOLDER_PATH go to the English analyzer without stop
        // words; those two are split on whitespace only, so each id or label word stays a term as
        // written.
        return new PerFieldAnalyzerWrapper(analyzer, analyzerPerField);
    }


}
