/*
 * Reads and writes task-2 tweet files: tab-separated, one tweet per line, with the fields
 * entry_num, query, tweeterId, content and, in labelled files, the label.
 */
package es.belravel.nlp.weps.weps3.task2.evaluation;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.io.FileUtils;

public class Task2Evaluator {

	/**
	 * Returns the tweets keyed by entry_num. Blank lines are skipped; a line with too few fields,
	 * or an unknown label, is an IOException naming the file and the line number.
	 */
	public static HashMap<String, Tweet> readTweets(File file, boolean labelled) throws IOException {
		HashMap<String, Tweet> id2tweet = new HashMap<String, Tweet>();
		int numFields = labelled ? 5 : 4;
		int lineNum = 0;
		for (String line : FileUtils.readLines(file, "UTF-8")) {
			lineNum++;
			if (line.trim().length() == 0)
				continue;
			String[] data = line.split("\t");
			if (data.length < numFields)
				throw new IOException(file.getAbsolutePath() + ", line " + lineNum + ": expected " + numFields + " tab-separated fields, found " + data.length);
			Tweet tweet = new Tweet(data[1], data[2], data[3], data[0]);
			if (labelled) {
				try {
					tweet.setLabel(Tweet.TweetLabel.valueOf(data[4].trim()));
				} catch (IllegalArgumentException e) {
					throw new IOException(file.getAbsolutePath() + ", line " + lineNum + ": unknown label \"" + data[4].trim() + "\"");
				}
			}
			id2tweet.put(tweet.getEntry_num(), tweet);
		}
		return id2tweet;
	}

	/**
	 * Writes the tweets with their labels in the format that readTweets(file, true) reads,
	 * creating the output folder when missing.
	 */
	public static void writeTweets(File file, Set<Tweet> tweets) throws IOException {
		StringBuffer str = new StringBuffer();
		for (Tweet tweet : tweets)
			str.append(tweet.getEntry_num() + "\t" + tweet.getQuery() + "\t" + tweet.getTweeterId() + "\t" + tweet.getContent() + "\t" + tweet.getLabel() + "\n");
		Utilities.saveToFile(str.toString(), file);
	}

}
