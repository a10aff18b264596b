/*
 * One tweet of task 2: the company it was found for (the query), its author, its text, its entry
 * number in the data file, and whether it is about that company.
 */
package es.belravel.nlp.weps.weps3.task2.evaluation;

public class Tweet {

	/**
	 * The first two constants are the two answers of the task; the third stands for a tweet that
	 * the annotators could not decide.
	 */
	public static enum TweetLabel {
		related, unrelated, undecidable;
	}

	private String query;
	private String tweeterId;
	private String content;
	private String entry_num;
	private TweetLabel label;

	public Tweet(String query, String tweeterId, String content, String entry_num) {
		this.query = query;
		this.tweeterId = tweeterId;
		this.content = content;
		this.entry_num = entry_num;
	}

	public String getQuery() {
		return query;
	}

	public String getTweeterId() {
		return tweeterId;
	}

	public String getContent() {
		return content;
	}

	public String getEntry_num() {
		return entry_num;
	}

	public TweetLabel getLabel() {
		return label;
	}

	public void setLabel(TweetLabel label) {
		this.label = label;
	}

}
