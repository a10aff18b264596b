/*
 * Produces twenty random-label baseline files from a fixed tweet TSV: each tweet is copied without
 * its label and given a label picked at random, then written out with Task2Evaluator.writeTweets.
 */
package es.belravel.nlp.weps.weps3.task2.baselines;

import es.belravel.nlp.weps.weps3.task2.evaluation.Task2Evaluator;
import es.belravel.nlp.weps.weps3.task2.evaluation.Tweet;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Calculates a random label for each tweet (50%)
 */
public class RandomClassifier {

	public static void main(String[] args) throws IOException {
		String testDataPath = "/media/disk/data/weps-3/mturk-annotation/task-2/weps-3_task-2_training.tsv";
		File testDataFile = new File(testDataPath);
		// Unseeded, so every execution produces different labels.
		Random random = new Random();
		HashMap<String, Tweet> id2tweet = Task2Evaluator.readTweets(testDataFile, true);
		int numRandomRuns = 20;
		for ( int i=0; i<numRandomRuns; i++ ){
			// Writes test/task-2/random_01.orm through random_20.orm, relative to the working
			// directory.
			File outputFile = new File( String.format("%s%02d%s", "test/task-2/random_", i+1, ".orm"));
			HashSet<Tweet> outputTweets = new HashSet<Tweet>();
			for ( String key : id2tweet.keySet() ){
				Tweet inputTweet = id2tweet.get( key );
				// A fresh Tweet is built so setting its label leaves the loaded tweets untouched.
				Tweet outputTweet = new Tweet( inputTweet.getQuery(), inputTweet.getTweeterId(), inputTweet.getContent(), inputTweet.getEntry_num() );
				// nextInt(2) yields 0 or 1, so only the first two declared TweetLabel constants
				// occur, each with probability one half.
				Tweet.TweetLabel randomLabel = Tweet.TweetLabel.values()[random.nextInt(2)];
				outputTweet.setLabel( randomLabel );
				outputTweets.add( outputTweet );
			}
			Task2Evaluator.writeTweets(outputFile, outputTweets);
		}		
	}

}
