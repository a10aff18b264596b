/*
 * Tests the static helpers the corpus tools use on small files in a temporary folder: getFilename
 * picks the page inside a rank's folder for a URL, or gives null, and hasName looks for a person
 * name in an HTML page.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BiFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorpusToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getFilenamePicksThePageOfARankFolder() throws Exception {
		URL url = new URL("http://example.org/people/bio");
		// An empty folder holds no page, so null is expected.
		assertNull(Task1HitsGenerator.getFilename(tmp.newFolder("empty"), url));

		File byName = tmp.newFolder("byName");
		// bio.html is expected over the longer other.html because its name matches the last path
		// segment of the URL; the .css file is not taken as a page.
		Utilities.saveToFile("a much longer page than the one that is named by the URL", new File(byName, "other.html"));
		Utilities.saveToFile("short", new File(byName, "bio.html"));
		Utilities.saveToFile("css", new File(byName, "style.css"));
		assertEquals("bio.html", Task1HitsGenerator.getFilename(byName, url));

		File bySize = tmp.newFolder("bySize");
		// When no file is named after the URL, the largest page is expected, whether it ends in
		// .htm or .php.
		Utilities.saveToFile("small", new File(bySize, "a.htm"));
		Utilities.saveToFile("the biggest page", new File(bySize, "b.php"));
		assertEquals("b.php", Task1HitsGenerator.getFilename(bySize, url));
	}

	@Test
	public void everyGetFilenameGivesThePathBelowThePageFolderOrNullForAMissingOne() throws Exception {
		URL url = new URL("http://example.org/people/bio");
		File inSubfolder = tmp.newFolder("inSubfolder");
		Utilities.saveToFile("the page", new File(inSubfolder, "sub/my page.html"));
		Utilities.saveToFile("an image", new File(inSubfolder, "logo.jpg"));
		// The getFilename of all three generators goes through the same checks: a page in a
		// subfolder comes back relative, with "/" and the space kept, the .jpg is passed over, and
		// a folder that does not exist gives null rather than an exception.
		for (BiFunction<File, URL, String> getFilename : Arrays.<BiFunction<File, URL, String>> asList(Task1HitsGenerator::getFilename,
				ImagesTask1HitsGenerator::getFilename, ImagesTask1ConferenceHitsGenerator::getFilename)) {
			assertEquals("sub/my page.html", getFilename.apply(inSubfolder, url));
			assertNull(getFilename.apply(new File(tmp.getRoot(), "missing"), url));
		}
	}

	@Test
	public void hasNameNeedsTheFullNameOrBothWords() throws Exception {
		File page = tmp.newFile("page.html");
		// The name is expected to match after the entity is decoded (&ouml; to ö), with case
		// ignored, the newline and runs of spaces taken as one space, and the "Surname, Given"
		// order accepted; a page lacking the surname fails.
		Utilities.saveToFile("<p>Smith,\n J&ouml;rg wrote this</p>", page);
		assertTrue(NamePresenceChecker.hasName(page, "J\u00f6rg_Smith"));
		Utilities.saveToFile("<p>John\n   Smith</p>", page);
		assertTrue(NamePresenceChecker.hasName(page, "john_smith"));
		Utilities.saveToFile("<p>John Doe</p>", page);
		assertFalse(NamePresenceChecker.hasName(page, "john_smith"));
	}

}
