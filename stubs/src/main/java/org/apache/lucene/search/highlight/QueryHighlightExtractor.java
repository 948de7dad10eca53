/*
 * Stand-in for org.apache.lucene.search.highlight.QueryHighlightExtractor of the old Lucene sandbox
 * highlighter (jakarta-lucene-sandbox, contributions/highlighter), which no Maven registry serves.
 * Only what the project calls: the constructor and highlightText(String), over Lucene 1.4.3.
 */
package org.apache.lucene.search.highlight;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class QueryHighlightExtractor {
    private Analyzer analyzer;
    private String highlightStartTag;
    private String highlightEndTag;
    private Set terms = new HashSet();

    /**
     * @param query              query whose terms are highlighted
     * @param analyzer           analyzer used for searching
     * @param highlightStartTag  text put before each term found
     * @param highlightEndTag    text put after each term found
     */
    public QueryHighlightExtractor(Query query, Analyzer analyzer, String highlightStartTag, String highlightEndTag) {
        this.analyzer = analyzer;
        this.highlightStartTag = highlightStartTag;
        this.highlightEndTag = highlightEndTag;
        addTerms(query);
    }

    private void addTerms(Query query) {
        if (query instanceof TermQuery) {
            terms.add(((TermQuery) query).getTerm().text());
        } else if (query instanceof PhraseQuery) {
            Term[] phrase = ((PhraseQuery) query).getTerms();
            for (int i = 0; i < phrase.length; i++) {
                terms.add(phrase[i].text());
            }
        } else if (query instanceof BooleanQuery) {
            BooleanClause[] clauses = ((BooleanQuery) query).getClauses();
            for (int i = 0; i < clauses.length; i++) {
                if (!clauses[i].prohibited) {
                    addTerms(clauses[i].query);
                }
            }
        }
    }

    /**
     * @param text  text to highlight
     * @return the text with each term of the query wrapped in the tags
     * @throws IOException if the analyzer fails
     */
    public String highlightText(String text) throws IOException {
        TokenStream tokenStream = analyzer.tokenStream(null, new StringReader(text));
        StringBuffer buff = new StringBuffer();
        int last = 0;
        for (Token token = tokenStream.next(); token != null; token = tokenStream.next()) {
            if (terms.contains(token.termText())) {
                buff.append(text.substring(last, token.startOffset()));
                buff.append(highlightStartTag);
                buff.append(text.substring(token.startOffset(), token.endOffset()));
                buff.append(highlightEndTag);
                last = token.endOffset();
            }
        }
        tokenStream.close();
        buff.append(text.substring(last));
        return buff.toString();
    }
}
