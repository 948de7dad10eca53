/*
 * Holds one search hit: its id, customer id, score, category and text, plus an HTML copy of the
 * text with query terms marked. highlight builds highlightedText from the text using the executed
 * query and its analyzer, so the text must be set before it is called. toString renders only the
 * numeric fields as a single XML-like tag.
 */
package com.mivoza.search.core;

import com.mivoza.search.face.TpDocument;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.QueryHighlightExtractor;

public class SimpleDocument implements TpDocument {
	private int id;
	private Integer idCustomer;
	private int score;
	private String text;
	private String highlightedText;
    /**
     * Starts as CATEGORY_UNSPECIFIED (-1) until setCategory is called.
     */
    private int category = CATEGORY_UNSPECIFIED;
    private Logger log = Logger.getLogger(getClass());

    /**
     * @param query query executed
     * @param analyzer analyzer used for searching
     * @throws java.io.IOException if indexing problem
     */
    public void highlight(Query query, Analyzer analyzer) throws IOException {
        // Matched terms are wrapped in a bold red font tag pair, so the result is HTML for
        // display.
        QueryHighlightExtractor highlighter = new QueryHighlightExtractor(query, analyzer, "<b><font color=\"red\">", "</font></b>");
        String htmlText = highlighter.highlightText(this.getText());
        // When the extractor returns null, the plain text is used instead, so highlightedText is
        // always set after this call.
        if (htmlText == null) {
        	this.setHighlightedText(this.getText());
        	log.error("unable highlight document " + this.getText());
        } else {
        	this.setHighlightedText(htmlText);
        }
    }
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Example: id 5, idCustomer 7, score 0 and the default category give simpleDocument with
		// id="5", idCustomer="7", score="0" and category="-1", with a newline and tab before each
		// attribute after id; the text is left out.
		StringBuffer buff = new StringBuffer();
		buff.append("<simpleDocument id=\"");
		buff.append(getId());
		buff.append(  "\"\n\tidCustomer=\"");
		buff.append(getIdCustomer());
		buff.append("\"\n\tscore=\"");
		buff.append(getScore());
		buff.append("\"\n\tcategory=\"");
		buff.append(getCategory());
		buff.append("\" />");
	
		return buff.toString();
	}

    /**
     * @return Returns the id.
     */
    public int getId() {
        return id;
    }
    /**
     * @param id The id to set.
     */
    public void setId(int id) {
        this.id = id;
    }

	/** 
	 * @see com.mivoza.search.face.TpDocument#getText()
	 */
	public String getText() {
		return text;
	}

	/** 
	 * @see com.mivoza.search.face.TpDocument#setText(java.lang.String)
	 */
	public void setText(String text) {
		this.text = text;
	}

    /** 
     * @see com.mivoza.search.face.TpDocument#setCategory(int)
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /** 
     * @see com.mivoza.search.face.TpDocument#getCategory()
     */
    public int getCategory() {
        return this.category;
    }

	/** 
	 * @see com.mivoza.search.face.TpDocument#getScore()
	 */
	public int getScore() {
		return score;
	}

	/** 
	 * @param score The score to set.
	 */
	public void setScore(int score) {
		this.score = score;
	}


	public String getHighlightedText() {
		return highlightedText;
	}


	/**
	 * Filled by highlight; until then it stays null.
	 */
	public void setHighlightedText(String highlightedText) {
		this.highlightedText = highlightedText;
	}


	public Integer getIdCustomer() {
		return idCustomer;
	}


	public void setIdCustomer(Integer idCustomer) {
		this.idCustomer = idCustomer;
	}


}
