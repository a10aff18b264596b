/*
 * Checks Task2Evaluator's tweet files: a labelled file that is read, relabelled, written and read
 * back keeps every field, and a line with too few fields is reported with the file path and its
 * line number.
 */
package es.belravel.nlp.weps.weps3.task2.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Task2EvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void relabelledCopiesAreWrittenAndReadBack() throws Exception {
		File input = tmp.newFile("training.tsv");
		// The blank line between tweets 2 and 3 is skipped, so three tweets are read, and
		// undecidable is accepted as a label.
		Utilities.saveToFile("1\tapple\tjoe\tnew iphone looks great\trelated\n2\tapple\tann\tapple pie, yum\tunrelated\n\n3\tapple\tbob\tnot sure\tundecidable\n", input);
		HashMap<String, Tweet> id2tweet = Task2Evaluator.readTweets(input, true);
		assertEquals(3, id2tweet.size());
		assertEquals(Tweet.TweetLabel.undecidable, id2tweet.get("3").getLabel());

		// as RandomClassifier does: copies without a label, then a new label
		HashSet<Tweet> outputTweets = new HashSet<Tweet>();
		// The labels are changed so the read-back shows the written labels rather than the
		// originals: related becomes unrelated, and unrelated and undecidable both become related.
		for (Tweet in : id2tweet.values()) {
			Tweet out = new Tweet(in.getQuery(), in.getTweeterId(), in.getContent(), in.getEntry_num());
			out.setLabel(in.getLabel() == Tweet.TweetLabel.related ? Tweet.TweetLabel.unrelated : Tweet.TweetLabel.related);
			outputTweets.add(out);
		}
		// The test/task-2 folders do not exist yet and are created on writing; HashSet order is
		// arbitrary, so only the contents by entry_num are compared.
		File output = new File(tmp.getRoot(), "test/task-2/random_01.orm");
		Task2Evaluator.writeTweets(output, outputTweets);

		HashMap<String, Tweet> readBack = Task2Evaluator.readTweets(output, true);
		assertEquals(id2tweet.keySet(), readBack.keySet());
		Tweet second = readBack.get("2");
		assertEquals("apple", second.getQuery());
		assertEquals("ann", second.getTweeterId());
		assertEquals("apple pie, yum", second.getContent());
		assertEquals(Tweet.TweetLabel.related, second.getLabel());
		assertEquals(Tweet.TweetLabel.unrelated, readBack.get("1").getLabel());
	}

	@Test
	public void shortLineNamesFileAndLine() throws Exception {
		File input = tmp.newFile("short.tsv");
		// The second line has three fields where an unlabelled file needs four; line numbers count
		// from 1 and include blank lines.
		Utilities.saveToFile("1\tapple\tjoe\thello\n2\tapple\tann\n", input);
		try {
			Task2Evaluator.readTweets(input, false);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(input.getAbsolutePath() + ", line 2:"));
		}
	}

}
