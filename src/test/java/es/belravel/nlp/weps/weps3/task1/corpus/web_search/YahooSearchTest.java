/*
 * Runs YahooSearch against a local HTTP search service launched as its own Java process over a
 * tab-separated pages file. It then checks that saving the results and reading them back, through
 * YahooSearch and through Task1HitsGenerator, keeps each URL, title and snippet.
 * startSearchService is also used by other tests; it sets search.url, which YahooSearch reads when
 * an instance is created, so it must run before new YahooSearch().
 */
package es.belravel.nlp.weps.weps3.task1.corpus.web_search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import es.belravel.nlp.weps.Utilities;
import es.belravel.nlp.weps.weps3.task1.corpus.Task1HitsGenerator;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class YahooSearchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Starts the search service stand-in on a free port over the given pages and points
	 * search.url at it.
	 */
	public static Process startSearchService(File pages) throws Exception {
		int port;
		// Port 0 makes the system pick a free port; the socket is closed again so the child
		// process can bind that port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// Launches the named Java source file with this test's own JVM; the path is relative, so
		// the working directory must be the project root, and inheritIO sends the child's output
		// to the test console.
		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SearchService.java", pages.getPath(), "" + port).inheritIO().start();
		// Tries to connect up to 301 times, 100 ms apart (about 30 seconds), until the service
		// accepts; on the last failure the process is killed and the connect exception rethrown.
		for (int i = 0;; i++) {
			try {
				new Socket("localhost", port).close();
				break;
			} catch (Exception e) {
				if (i == 300) {
					service.destroy();
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// Set only once the service is up; a YahooSearch created earlier keeps its old address.
		System.setProperty("search.url", "http://localhost:" + port + "/search");
		return service;
	}

	@Test
	public void searchSaveAndReadBack() throws Exception {
		File pages = tmp.newFile("pages.tsv");
		Utilities.saveToFile("http://a.org/p?x=1&y=2\tJohn \"Jack\" Smith, realtor\tJohn Smith sells houses in Ohio.\n"
				+ "http://b.org/\tBob Brown\tNothing about him.\n"
				+ "http://c.org/\tSmith & Co\tA real estate agent named Smith.\n"
				+ "http://d.org/\tSmith\tA baker named Smith.\n", pages);
		Process service = startSearchService(pages);
		try {
			YahooSearch search = new YahooSearch();
			// The quotes and parentheses are sent URL-encoded; the expected answer is the first
			// and third pages, ranked 1 and 2, and from start 1 only the second of them.
			String query = "smith (\"realtor\" OR \"estate agent\")";
			OnlineSearchResults results = search.standardSearch(query, 0, 5);
			assertEquals(2, results.getDocuments().size());
			assertEquals("John \"Jack\" Smith, realtor", results.getDocuments().get(0).getTitle());
			assertEquals(2, results.getDocuments().get(1).getRank());
			assertEquals(1, search.standardSearch(query, 1, 5).getDocuments().size());

			File saved = new File(tmp.getRoot(), "data/smith.xml");
			// The data folder does not exist yet; saveToFile creates it.
			YahooSearch.saveResultsMetadata(query, 5, results, saved);
			OnlineSearchResults loaded = YahooSearch.loadResultsMetadata(saved);
			HashMap<String, String[]> rank2data = Task1HitsGenerator.getRankToDataMap(saved);
			assertEquals(query, loaded.getQueryString());
			assertEquals(2, rank2data.size());
			for (int i = 0; i < 2; i++) {
				OnlineDocument found = results.getDocuments().get(i);
				OnlineDocument read = loaded.getDocuments().get(i);
				String[] expected = { found.getUrl(), found.getTitle(), found.getSnippet() };
				assertArrayEquals(expected, new String[] { read.getUrl(), read.getTitle(), read.getSnippet() });
				// The map is expected to key ranks as three-digit zero-padded strings (rank 1 as
				// "001") and to hold URL, title and snippet still XML-escaped, hence the unescape
				// before comparing.
				String[] data = rank2data.get("00" + found.getRank());
				for (int j = 0; j < 3; j++)
					data[j] = StringEscapeUtils.unescapeXml(data[j]);
				assertArrayEquals(expected, data);
			}
			// The & in the URL and the quotes in the title must come back unchanged after being
			// escaped and unescaped.
			assertEquals("http://a.org/p?x=1&y=2", loaded.getDocuments().get(0).getUrl());
			assertEquals("John Smith sells houses in Ohio.", loaded.getDocuments().get(0).getSnippet());
		} finally {
			service.destroy();
		}
	}

}
