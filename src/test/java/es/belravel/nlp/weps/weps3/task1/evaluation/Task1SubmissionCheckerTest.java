/*
 * Runs Task1SubmissionChecker's command line in verbose mode over a test-data folder and a folder
 * of runs, capturing what it prints. The test data has one folder per name with numbered pages,
 * and each run is a subfolder with one clustering XML per name. One run is expected to print no
 * [ERROR] line, the other exactly four errors in a set order.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.belravel.nlp.weps.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Task1SubmissionCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * System.out is swapped for an in-memory stream and restored in finally, even when main
	 * throws.
	 */
	private String check(File testData, File submissions) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Task1SubmissionChecker.main(new String[] { testData.getPath(), submissions.getPath(), "-verbose" });
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void reportsMissingFilesPagesAndMisplacedSources() throws Exception {
		File testData = tmp.newFolder("test");
		// The good run references only rank 1 for mary_jones and gets no error, so notes.txt is
		// not expected to count as a page.
		for (String page : new String[] { "john_smith/001.html", "john_smith/002.html", "john_smith/003.html", "mary_jones/001.html", "mary_jones/notes.txt" })
			Utilities.saveToFile("<html></html>", new File(testData, page));

		File good = tmp.newFolder("good");
		// The value " writer " is expected back trimmed, as Attribute does, and its source 3 lies
		// in its own cluster.
		Utilities.saveToFile("<clustering searchString=\"JOHN SMITH\"><entity id=\"1\"><documents><doc rank=\"1\" /><doc rank=\"2\" /></documents></entity>"
				+ "<entity id=\"2\"><documents><doc rank=\"3\" /></documents><attributes><attr type=\"occupation\" source=\"3\"> writer </attr></attributes></entity></clustering>",
				new File(good, "run_1/john_smith.xml"));
		Utilities.saveToFile("<clustering searchString=\"MARY JONES\"><entity id=\"1\"><documents><doc rank=\"1\" /></documents></entity></clustering>",
				new File(good, "run_1/mary_jones.xml"));
		String goodOutput = check(testData, good);
		assertTrue(goodOutput, goodOutput.contains("Checking run \"run_1\""));
		assertTrue(goodOutput, goodOutput.contains("2 clusters: {1,2} {3}"));
		assertTrue(goodOutput, goodOutput.contains("1 attributes (only for participants in the Attribute Extraction Subtask): occupation=\"writer\"(3)"));
		assertTrue(goodOutput, !goodOutput.contains("[ERROR]"));

		File bad = tmp.newFolder("bad");
		// The bad run has no mary_jones.xml, never references page 3, references a page 7 that
		// does not exist, and gives an email whose source, 2, lies in the other cluster.
		Utilities.saveToFile("<clustering searchString=\"JOHN SMITH\"><entity id=\"1\"><documents><doc rank=\"1\" /><doc rank=\"7\" /></documents>"
				+ "<attributes><attr type=\"email\" source=\"2\">js@example.org</attr></attributes></entity>"
				+ "<entity id=\"2\"><documents><doc rank=\"2\" /></documents></entity></clustering>", new File(bad, "run_2/john_smith.xml"));
		String badOutput = check(testData, bad);
		// Only lines that start with [ERROR] are kept, in printed order, so the assertions also
		// fix the order of the four checks.
		String[] errors = Arrays.stream(badOutput.split("\n")).filter(line -> line.startsWith("[ERROR]")).toArray(String[]::new);
		assertEquals(badOutput, 4, errors.length);
		assertTrue(errors[0], errors[0].startsWith("[ERROR] Couldn't find a clustering file for \"mary_jones\""));
		assertTrue(errors[1], errors[1].startsWith("[ERROR] Couldn't find a reference to page \"3\""));
		assertTrue(errors[2], errors[2].startsWith("[ERROR] Page \"7\" does not exist for this name"));
		assertTrue(errors[3], errors[3].startsWith("[ERROR] The source document (2) of attribute email=\"js@example.org\" does not appear in the same cluster"));
	}

}
