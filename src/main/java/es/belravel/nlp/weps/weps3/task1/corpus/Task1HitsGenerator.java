/*
 * Builds a CSV of annotation tasks, one row per batch of up to ten result pages for each person
 * listed in a tab-separated reference file. For each person, main checks that the two reference
 * pages are present on disk. It loads that person's search-result metadata with getRankToDataMap
 * and walks the downloaded page directories in rank order. It keeps pages whose chosen file passes
 * NamePresenceChecker.hasName and groups them into batches. getFilename picks which file inside a
 * page directory represents the page, and the same choice is used for checking and for building
 * URLs.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * This program generates the CSV file with the HITs that will be used to
 * display the task in Amazon Mechanical Turk.
 * <p>
 * Each line of the file has the following structure:
 * <ul>
 * <li>Person name</li>
 * <li>Reference page a: url, title, snippet</li>
 * <li>Reference page b: url, title, snippet</li>
 * <li>Page 0: url, title, snippet, ..., Page 9: url, title, snippet</li>
 * </ul>
 * 
 */
public class Task1HitsGenerator {

	/**
	 * Orders files only by the length of their absolute path, shorter first; equal lengths compare
	 * as 0, and since Arrays.sort on objects is stable, such files keep their earlier relative
	 * order.
	 */
	static public class FilePathComparator implements Comparator<File> {
		public int compare(File o1, File o2) {
			int result = 0;
			if (o1.getAbsolutePath().length() > o2.getAbsolutePath().length()) {
				result = 1;
			} else if (o1.getAbsolutePath().length() < o2.getAbsolutePath()
					.length()) {
				result = -1;
			}
			return result;
		}
	}

	public static void main(String args[]) throws IOException {
		// Number of ranks collected into one batch before it becomes a CSV row; the header loop
		// below counts to it too, so the columns line up.
		int NUM_PAGES_PER_HIT = 10;

		String dataset = "realtor";
		String localPath = "//media/disk/data/weps-3/data/task-1/test/web_pages/" + dataset
				+ "/";
		String baseURL = "http://annotation-host.example/mechanical_turk/";
		
		File referencePages = new File(
				"/media/disk/data/weps-3/data/task-1/test/reference_pages/"
						+ dataset + ".ref");

		File webPagesPath = new File(
				"/media/disk/data/weps-3/data/task-1/test/web_pages/" + dataset + "/");

		File searchResultsPath = new File(
				"/media/disk/data/weps-3/data/task-1/test/search_results/" + dataset
						+ "/");

		// Output file
		BufferedWriter out = new BufferedWriter(new FileWriter(
				"/media/disk/data/weps-3/mturk-annotation/task-1/task-1-hits-"
						+ dataset + ".csv"));

		// Heading
		out.write("person_name, ");

		out.write("url_person_a, ");
		out.write("title_person_a, ");
		out.write("snippet_person_a, ");
		out.write("url_person_b, ");
		out.write("title_person_b, ");
		out.write("snippet_person_b, ");

		final int numDocsPerHit = NUM_PAGES_PER_HIT;
		// Header columns run page_url_0, page_title_0, page_snippet_0 … page_snippet_9, with a
		// newline only after the last; each data row must write the same number of fields in this
		// order.
		for (int i = 0; i < numDocsPerHit; i++) {
			out.write("page_url_" + i + ",");
			out.write("page_title_" + i + ",");
			out.write("page_snippet_" + i);
			if (i + 1 < numDocsPerHit) {
				out.write(", ");
			} else {
				out.write("\n");
			}
		}

		BufferedReader input = new BufferedReader(new FileReader(
				referencePages));
		String line = null;
		while ((line = input.readLine()) != null) {
			// Splitting data from file
			String[] data = line.split("\t");
			// Each reference line must have at least nine tab-separated fields: id, then rank,
			// title, snippet and URL for page a, then the same four for page b.
			String personID = data[0];
			String name = personID.replace('_', ' ');
			// Ranks are zero-padded to three digits, e.g. "7" becomes "007", so they match both
			// the page directory names and the keys produced by getRankToDataMap.
			String rank_person_a = String.format("%03d",
					Integer.valueOf(data[1]));
			String title_person_a = data[2];
			String snippet_person_a = data[3];
			URL url_person_a = new URL(data[4]);
			String rank_person_b = String.format("%03d",
					Integer.valueOf(data[5]));
			String title_person_b = data[6];
			String snippet_person_b = data[7];
			URL url_person_b = new URL(data[8]);

			// Testing files
			File local_path_person_a = new File(localPath + "/" + personID
					+ "/" + rank_person_a);
			File local_path_person_b = new File(localPath + "/" + personID
					+ "/" + rank_person_b);
			// Missing reference directories are only reported on stderr; the person is still
			// processed.
			if (!local_path_person_a.exists()) {
				System.err.println("* Missing reference page: "
						+ local_path_person_a + "\t" + url_person_a);
			}
			if (!local_path_person_b.exists()) {
				System.err.println("* Missing reference page: "
						+ local_path_person_b + "\t" + url_person_b);
			}

			String filename_person_a = getFilename(new File(localPath + "/" + personID
					+ "/" + rank_person_a), url_person_a);
			// A missing or empty reference directory gives no file name; the page is then the
			// directory itself, which the check below reports.
			if (filename_person_a == null) filename_person_a = "";
			// URLEncoder.encode applies form encoding; its '+' for a space and "%2F" for the
			// separator of a file in a subdirectory are put back to "%20" and '/' for a URL path.
			String local_url_person_a = baseURL + personID + "/"
					+ rank_person_a + "/" + URLEncoder.encode(filename_person_a).replace("+", "%20").replace("%2F", "/");
			String filename_person_b = getFilename(new File(localPath + "/" + personID
					+ "/" + rank_person_b), url_person_b);
			if (filename_person_b == null) filename_person_b = "";
			String local_url_person_b = baseURL + personID + "/"
					+ rank_person_b + "/" + URLEncoder.encode(filename_person_b).replace("+", "%20").replace("%2F", "/");

			// All the reference pages must have the person name
			File person_a_page = new File(local_path_person_a,
					filename_person_a);
			File person_b_page = new File(local_path_person_b,
					filename_person_b);
			if (!(person_a_page.exists())
					|| person_a_page.isDirectory() 
					|| !NamePresenceChecker.hasName(person_a_page, personID)) {
				System.err
						.println("Reference page does not exist or have the person name "
								+ person_a_page + "\n" + url_person_a);
			}
			if (!(person_b_page.exists())
					|| person_b_page.isDirectory()
					|| !NamePresenceChecker.hasName(person_b_page, personID)) {
				System.err
						.println("Reference page does not exist or have the person name "
								+ person_b_page + "\n" + url_person_b);
			}

			// Generating batches for each person of pages to be detected
			// For that purpose, we get the document list, the url for each
			// document, and finding out whether documents are in webpages list
			HashSet<String> addedPages = new HashSet<String>();
			// Seeding the set with the reference ranks makes the directory loop below skip them,
			// so a reference page never also appears among a row's ten pages.
			addedPages.add(rank_person_a);
			addedPages.add(rank_person_b);

			// Search results of current person
			File searchResultsFile = new File(searchResultsPath, personID + ".xml"); 
			// Map \(rank, [url title snippet])\ of search results
			HashMap<String, String[]> rank2data = getRankToDataMap(searchResultsFile);
			
			// Iteration over the downloaded directories for each person
			File[] webPagesArray = new File(webPagesPath, personID)
					.listFiles();
			// A person without a page directory has no pages to batch.
			if (webPagesArray == null) webPagesArray = new File[0];
			// File sorts by pathname, and with three-digit names this gives ascending rank order.
			Arrays.sort(webPagesArray);
			ArrayList<ArrayList<String>> accumulatedPages = new ArrayList<ArrayList<String>>();
			ArrayList<String> hitBatch = new ArrayList<String>();
			for (int i = 0; i < webPagesArray.length; i++) {
				String rank = webPagesArray[i].getName();
				// If it is not a directory, just continue
				if (!webPagesArray[i].isDirectory()) {
					continue;
				}
				
				// Don't process pages already processed above
				if(addedPages.contains(rank)) continue;
				
				File pageDir = new File(localPath + personID + "/" + rank);
				// A directory whose rank is not in the search results has no URL to choose the file
				// with, and an empty directory has no file: both are skipped.
				String[] d = rank2data.get(rank);
				if (d == null) continue;
				URL url = new URL(d[0]);

				String filename = getFilename(pageDir, url);
				if (filename == null) continue;
				File page = new File(pageDir, filename);

				// Check, for each page, whether the person name is in the
				// file
				if (!page.exists() || page.isDirectory()
						|| !NamePresenceChecker.hasName(page, personID)) {
					continue;
				}
				addedPages.add(rank);
				hitBatch.add(rank); // Add rank to actual batch
				// If the group of pages is full, store it and start a new
				// one
				if (hitBatch.size() == NUM_PAGES_PER_HIT) {
					accumulatedPages.add(hitBatch);
					hitBatch = new ArrayList<String>();
				}
			}
			// The last pages, fewer than NUM_PAGES_PER_HIT, make a row of their own.
			if (!hitBatch.isEmpty()) accumulatedPages.add(hitBatch);
			// Every row repeats the person name and both reference pages before its own ten pages;
			// a last row with fewer pages leaves the fields of the others empty.
			for (ArrayList<String> hb : accumulatedPages) {
				out.write(name.toUpperCase() + ", ");

				// CSV line for page a
				out.write(local_url_person_a + ", ");
				// CSV quoting doubles embedded quotes, so a title He said "hi" is written as "He
				// said ""hi""".
				out.write("\"" + title_person_a.replace("\"", "\"\"") + "\", ");
				out.write("\"" + snippet_person_a.replace("\"", "\"\"") + "\", ");
				// CSV line for page b
				out.write(local_url_person_b + ", ");
				out.write("\"" + title_person_b.replace("\"", "\"\"") + "\", ");
				// No trailing separator here because each page entry below starts with its own ",
				// ".
				out.write("\"" + snippet_person_b.replace("\"", "\"\"") + "\"");

				int urlCounter = 0;
				for (String rank : hb) {
					urlCounter++;
					
					File pageDir = new File(localPath + personID + "/"
							+ rank);

					if(!rank2data.containsKey(rank)) {
						System.err.println("!URL not found for doc  \"" + rank
								+ "\" in \"" + name + "\"\t");
						continue;
					}
					String[] d = rank2data.get(rank);
					URL url = new URL(d[0]);
					String title = new StringBuilder("\"").append(d[1].replace("\"","\"\"")).append("\"").toString(); 
					String snippet = new StringBuilder("\"").append(d[2].replace("\"","\"\"")).append("\"").toString(); 
					
					// CSV line
					String filename = getFilename(pageDir, url);
					// Page URLs follow the same baseURL/personID/rank/encodedFilename layout as
					// the reference URLs.
					out.write(", " + baseURL + personID + "/" + rank + "/"
							+ URLEncoder.encode(filename).replace("+", "%20").replace("%2F", "/") + ", " + title + ", " + snippet);
				}
				for (; urlCounter < NUM_PAGES_PER_HIT; urlCounter++)
					out.write(", , , ");

				out.write("\n");
			}
			System.out.println(personID + ": " + accumulatedPages.size()
					+ " hits x " + NUM_PAGES_PER_HIT + " pages");
			// A later person's error then loses no rows already written.
			out.flush();
		}// end personas

		input.close();
		out.close();
	}
	
	/**
	 * Reads the whole search-results file as text and scans it with a regex instead of an XML
	 * parser. Each doc element becomes an entry from padded rank to {url, title, snippet}. A later
	 * element with the same rank replaces an earlier one.
	 */
	public static HashMap<String,String[]> getRankToDataMap(File searchResultsFile) throws IOException{
		HashMap<String,String[]> rank2data = new HashMap<String,String[]>();
		
		// For each person, we open the search results xml file . 
		// XML
		String searchResultsXML = readFile(searchResultsFile);

		// Attributes must appear in the order rank, title, url. Without DOTALL, '.' stops at line
		// breaks, so each attribute value and the snippet text must sit on one line. The snippet
		// element is optional, and whitespace between tags may span lines.
		Pattern searchResultPatt = Pattern
				.compile("(?m)<doc rank=\"([0-9]+)\" title=\"(.*?)\" url=\"(.+?)\">\\s*?(<snippet>(.*?)</snippet>)?\\s*?</doc>");
		Matcher searchResultPattMatcher = searchResultPatt
				.matcher(searchResultsXML);
		while (searchResultPattMatcher.find()) {
			String rank = searchResultPattMatcher.group(1);
			
			// We add leading 0s to ranks with less than three digits
			// (e.g. 001, 007, 008, 010, ..., 099, 100, 101, 1000, ...)
			if (rank.length() == 1) {
				rank = "00" + rank;
			} else if (rank.length() == 2) {
				rank = "0" + rank;
			}

			String url = searchResultPattMatcher.group(3);
			String title = searchResultPattMatcher.group(2);
			String snippet = searchResultPattMatcher.group(5);
			// An absent snippet group is null and becomes "", so callers can call replace on it
			// without a check.
			if(snippet==null) snippet = "";
			
			String[] d = { url, title, snippet };
			rank2data.put(rank, d);
		}

		return rank2data;
	}

	/**
	 * Get the filename for a certain page
	 * 
	 * @param pageDir
	 *            directory that stores the page
	 * @param url
	 *            URL for the page
	 * @return path below pageDir of the file selected as the page, or null
	 *         if the directory is empty or missing
	 */
	public static String getFilename(File pageDir, URL url) {
		// Takes the last path segment of the URL's file part (query included) and appends ".html",
		// e.g. a file part "/people/bio" gives "bio.html"; it is used below as a name hint.
		String urlFileName = url.getFile().substring(
				url.getFile().lastIndexOf('/') + 1)
				+ ".html";
		String[] extensions = { "txt", "TXT", "php", "asp", "aspx", "jsp",
				"com", "asp ", "cgi", "shtml", "html", "htm", "HTM", "HTML",
				"cfm", "pl", "adp", "blm", "do", "mspx", "jhtml", "phtml",
				"xtp", "mvc" };
		boolean recursive = true;

		// The search descends into subdirectories and keeps files whose names end with "." plus
		// one of the listed extensions.
		Collection<File> htmlFilesList = FileUtils.listFiles(pageDir,
				extensions, recursive);
		File[] unfilteredList = pageDir.listFiles();
		File[] htmlFiles = new File[htmlFilesList.size()];
		htmlFilesList.toArray(htmlFiles);

		// Sorting files according to the length of their paths
		Arrays.sort(htmlFiles, new FilePathComparator());
		String filename = "";
		// The repository does not have any file
		if (unfilteredList == null || unfilteredList.length == 0) {
			filename = null;
		}
		// The repository has one file
		else if (unfilteredList.length == 1) {
			filename = unfilteredList[0].getName();
		}
		// The repository has one html file
		else if (htmlFiles.length == 1) {
			filename = pageDir.toPath().relativize(htmlFiles[0].toPath()).toString();
		}
		// The repository has more than one file, so we manage to
		// select the page to be displayed
		else {
			// The first file, by path length, whose path contains "index." or ends with the
			// URL-derived name wins.
			for (File htmlFile : htmlFiles) {
				if (htmlFile.toString().contains("index.")
						|| htmlFile.toString().endsWith(urlFileName)) {
					filename = pageDir.toPath().relativize(htmlFile.toPath()).toString();
					break;
				}
			}

			// If the filename was not found, we select the biggest file of the
			// repository
			if (filename.length() == 0) {
				long maxFileSize = 0;
				for (File htmlFile : htmlFiles) {
					long fileSize = htmlFile.length();
					if (fileSize > maxFileSize) {
						maxFileSize = fileSize;
						filename = pageDir.toPath().relativize(htmlFile.toPath()).toString();
					}
				}
			}
		}// end case more than one file
		return filename;
	}

	public static String readFile(File f) throws IOException {
		return readFile(f.getAbsolutePath());
	}

	/**
	 * Joins lines with "\n", so line endings become '\n' and the result ends with a newline when
	 * the file has any content; the text is decoded with the platform default charset used by
	 * FileReader.
	 */
	public static String readFile(String path) throws IOException {
		BufferedReader bfr = new BufferedReader(new FileReader(path));
		StringBuffer content = new StringBuffer();
		try {
			String line;
			while ((line = bfr.readLine()) != null) {
				content.append(line);
				content.append("\n");
			}
		} finally {
			bfr.close();
		}
		return content.toString();
	}
}
