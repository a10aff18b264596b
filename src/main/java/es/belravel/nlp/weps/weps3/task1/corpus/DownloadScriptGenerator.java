/*
 * Writes a bash script that fetches every search result page with wget. Each XML metadata file in
 * a fixed directory is loaded through YahooSearch.loadResultsMetadata, giving a query and its
 * ranked documents. Each document becomes one wget call wrapped in a test that its target
 * directory is absent, so running the script again skips pages already fetched.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import es.belravel.nlp.weps.weps3.task1.corpus.web_search.OnlineDocument;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.OnlineSearchResults;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.YahooSearch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;

public class DownloadScriptGenerator {

	public static void main(String[] args) throws Exception {

		FileFilter xmlFileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().toLowerCase().endsWith(".xml");
			}
		};

		File metadataPath = new File("/media/disk/data/weps-3/data/task-1/test/search_results/conference/");
		File[] metadataFiles = metadataPath.listFiles(xmlFileFilter);

		// The script is named after the metadata directory, e.g. "conference.sh".
		File scriptFile = new File("/media/disk/data/weps-3/data/task-1/test/download_scripts/", metadataPath.getName()+".sh"); 
		BufferedWriter bfw = new BufferedWriter(new FileWriter(scriptFile));
		bfw.write("#!/bin/bash\n\n");
		for (File metadataFile : metadataFiles) {
			OnlineSearchResults searchResults = YahooSearch 
					.loadResultsMetadata(metadataFile);
			String query = searchResults.getQueryString().toLowerCase()
					.replace(" ", "_");
			for (OnlineDocument searchResult : searchResults.getDocuments()) {
				String rankStr = searchResult.getRank() + "";

				// Pads ranks to three digits: 7 gives "007", 42 gives "042"; longer ranks are left
				// as they are.
				if (rankStr.length() == 1)
					rankStr = "00" + rankStr;
				if (rankStr.length() == 2)
					rankStr = "0" + rankStr;

				// The path is relative, "<set>/<query_with_underscores>/<rank>", so pages land
				// below whatever directory the script is run from.
				File outputDir = new File(metadataPath.getName()+"/" + query + "/"
						+ rankStr);
				// Escape characters that bash interprets inside double quotes
				String url = searchResult.getUrl().replace("\\", "\\\\")
						.replace("\"", "\\\"").replace("$", "\\$")
						.replace("`", "\\`");
				
				String wgetCommand = String.format(
						"wget  --convert-links --tries=3 --timeout=10 --html-extension --no-directories -c --page-requisites --directory-prefix=%s  \"%s\"\n",
						outputDir.toString(), url);

				// The directory test is what lets an interrupted run resume without repeating
				// finished downloads.
				bfw.write("if [ ! -d \"" + outputDir.toString() + "\" ]; then\n");
				bfw.write(wgetCommand);
				bfw.write("fi\n\n");

			}

		}
		bfw.close();

	}

}
