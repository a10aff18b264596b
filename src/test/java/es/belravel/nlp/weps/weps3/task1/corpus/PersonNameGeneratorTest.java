/*
 * Runs PersonNameGenerator's -wikipedia mode end to end against a search service started as a
 * separate process over a pages file, with standard input swapped for an empty stream and standard
 * output captured in a buffer.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import static org.junit.Assert.assertTrue;

import es.belravel.nlp.weps.Utilities;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.YahooSearchTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersonNameGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * "jane doe" is in the testbed. A search for it, cleaned or raw, finds its Wikipedia page and
	 * asks on standard input, which is empty here, so the session would end in an exception.
	 */
	@Test
	public void wikipediaSessionNeverSearchesANameInTheTestbed() throws Exception {
		File gazetteers = tmp.newFolder("gazetteers");
		// The candidate list holds underscored names with a qualifier in parentheses, and the
		// already-included list holds the first one in plain spaced form; the expected skip
		// message shows the candidate lower-cased and without its qualifier.
		Utilities.saveToFile("Jane_Doe_(writer)\nBob_Roe\n", new File(gazetteers, "nonFictionalDbpediaPersonNames.txt"));
		Utilities.saveToFile("Jane Doe\n", new File(gazetteers, "namesAlreadyIncluded.lst"));
		File pages = tmp.newFile("pages.tsv");
		// A single tab-separated page (URL, title, snippet) whose URL is the Wikipedia page of the
		// first candidate.
		Utilities.saveToFile("http://en.wikipedia.org/wiki/Jane_Doe_(writer)\tJane Doe\tjane_doe_(writer) is Jane Doe, a writer.\n", pages);
		Process service = YahooSearchTest.startSearchService(pages);
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.in and System.out are global to the JVM, so they are restored and the service
		// process is killed in finally, even when main throws.
		try {
			System.setIn(new ByteArrayInputStream(new byte[0]));
			System.setOut(new PrintStream(buffer, true));
			PersonNameGenerator.main(new String[] { gazetteers.getPath(), tmp.newFolder("out").getPath(), "-wikipedia" });
		} finally {
			System.setIn(in);
			System.setOut(out);
			service.destroy();
		}
		// Both strings are searched in the whole captured output, so their order is not checked.
		assertTrue(buffer.toString().contains("Skipping name \"jane doe\" (already in the testbed)"));
		assertTrue(buffer.toString().contains("(500) name: "));
	}

}
