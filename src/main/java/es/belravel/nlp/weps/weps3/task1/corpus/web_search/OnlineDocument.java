/*
 * One web search result: its 1-based position in the results, its title, snippet and URL.
 */
package es.belravel.nlp.weps.weps3.task1.corpus.web_search;

public class OnlineDocument {

	private int rank;
	private String title;
	private String snippet;
	private String url;

	public OnlineDocument(int rank, String title, String snippet, String url) {
		this.rank = rank;
		this.title = title;
		this.snippet = snippet;
		this.url = url;
	}

	public int getRank() {
		return rank;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getUrl() {
		return url;
	}

}
