/*
 * The results of one web search: the query text and its documents in rank order.
 */
package es.belravel.nlp.weps.weps3.task1.corpus.web_search;

import java.util.ArrayList;

public class OnlineSearchResults {

	private String queryString;
	private ArrayList<OnlineDocument> documents = new ArrayList<OnlineDocument>();

	public OnlineSearchResults(String queryString) {
		this.queryString = queryString;
	}

	public String getQueryString() {
		return queryString;
	}

	public ArrayList<OnlineDocument> getDocuments() {
		return documents;
	}

}
