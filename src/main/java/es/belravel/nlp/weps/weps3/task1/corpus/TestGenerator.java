/*
 * Copies one representative file per downloaded search result into a per-person output folder,
 * renamed to its rank plus ".html", for each listed name set. The file is chosen with
 * Task1HitsGenerator.getFilename, using the URL from Task1HitsGenerator.getRankToDataMap. Results
 * whose URL contains either of two excluded site names are skipped, as are pages where no file can
 * be found.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class TestGenerator {
	private static FileFilter dirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	public static void main(String[] args) throws Exception {

		File outputDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/web_pages_for_participants/");

		File webPagesBaseDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/web_pages");

		File searchResultsDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/search_results/");

		String[] nameSets = { "conference" };

		// Iteration over the sets of names
		for (String nameSet : nameSets) {
			File webPagesNameDir = new File(webPagesBaseDir, nameSet);
			File nameSearchResultsDir = new File(searchResultsDir, nameSet);

			File[] nameDirs = webPagesNameDir.listFiles(dirFilter);
			for (File nameDir : nameDirs) {
				String personNameID = nameDir.getName();

				File outputNameDir = new File(outputDir, personNameID);
				// An existing output folder counts as a duplicate, and that person is skipped
				// entirely; a rerun into a filled output directory therefore copies nothing for
				// those people.
				if (!outputNameDir.exists()) {
					outputNameDir.mkdir();
				} else {
					System.err.println("Duplicated name !!! " + personNameID);
					continue;
				}

				System.out.println("\n" + nameSet + " > " + personNameID + "\n");

				// Search results of current person
				File searchResultsFile = new File(nameSearchResultsDir,
						personNameID + ".xml");
				// Map \(rank, [url title snippet])\ of search results
				HashMap<String, String[]> rank2data = Task1HitsGenerator
						.getRankToDataMap(searchResultsFile);

				File[] pageDirs = nameDir.listFiles(dirFilter);
				for (File pageDir : pageDirs) {
					String rankStr = pageDir.getName();
					// The integer rank is used only in log messages; the lookup uses rankStr,
					// which must already be three-digit padded to match the map keys.
					int rank = Integer.valueOf(rankStr);

					String[] metadata = rank2data.get(rankStr);
					String urlStr = metadata[0];
					URL url = new URL(urlStr);

					// Avoid ebay and facebook pages
					if (urlStr.contains("ebay")) {
						System.out.println("\t* excluding ebay page " + rank
								+ " of \"" + personNameID + "\": " + urlStr);
						continue;
					} else if (urlStr.contains("facebook")) {
						System.out.println("\t* excluding facebook page " + rank
								+ " of \"" + personNameID + "\": " + urlStr);
						continue;
					}

					String fileName = Task1HitsGenerator.getFilename(pageDir,
							url);
					// null means the page directory has no entries at all.
					if (fileName == null) {
						System.out.println("\t* could not find filename in "
								+ pageDir);
						continue;
					}

					File srcFile = new File(pageDir, fileName);
					File destFile = new File(outputNameDir, rankStr + ".html");

					if (!srcFile.exists()) {
						System.out.println("\t* file does not exist "
								+ pageDir);
						continue;
					}

					FileUtils.copyFile(srcFile, destFile);

				}
			}
		}
	}
}
