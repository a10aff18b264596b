/*
 * Produces a CSV of annotation HITs for the conference name set. Each line of a tab-separated
 * reference file gives a person and a reference page. That person's snapshot images are filtered
 * and grouped into batches of ten, and each batch becomes one CSV row, the last one with empty
 * fields for the images it lacks. A row pairs the reference image, title and snippet with ten
 * candidate images, titles and snippets. getRankToDataMap turns
 * search results XML into rank-to-{url, title, snippet}, getFilename picks the main HTML file
 * inside a downloaded page directory, and readFile supplies raw text. Problems with reference
 * pages or images are only reported on stderr; rows are still written.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/*
 * Create a CSV file for the Task1 images-based.
 * (conference test set only in this case)
 * 
 * 
 * HIT input fields:
 * 
 * person_name,   url_person_a, title_person_a, snippet_person_a,   page_url_0, page_title_0, page_snippet_0, page_url_1, ...
 * 
 * where:
 * person_name
 * url_person_a		-- url	(ref url)
 * title_person_a	-- text (ref title)
 * snippet_person_a	-- text (ref snippet)
 * 
 * for(i = 0; i < N; i++)
 *     page_url_[i]			-- 
 *     page_title_[i]		-- title 
 *     page_snippet_[i]		-- text
 * endfor
 * 
 */
public class ImagesTask1ConferenceHitsGenerator {

	/**
	 * Orders files by absolute path length only, so files nearer the page directory come first.
	 * Equal lengths compare as equal, and Arrays.sort on objects is stable, so those keep their
	 * listing order.
	 */
	public static class FilePathComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {

			int result = 0;
			if (o1.getAbsolutePath().length() > o2.getAbsolutePath().length())
				result = 1;
			else if (o1.getAbsolutePath().length() < o2.getAbsolutePath()
					.length())
				result = -1;

			return result;

		}
	}
	
	public static void main(String[] args) throws IOException {

		// This drives batching, and through numDocsPerHit the header columns, so rows match the
		// header.
		int NUM_PAGES_PER_HIT = 10;
		String dataset = "conference";

		String localPagePath = "/media/disk/data/weps-3/data/task-1/test/web_pages_full/"
				+ dataset
				+ "/";
		String localImagePath = "/media/disk/data/weps-3/data/task-1/test/web_pages_snapshots/"+dataset+"/";

		// Image URLs are built as baseURL + personID + "/" + rank + ".jpg", mirroring the layout
		// under localImagePath.
		String baseURL = "http://weps-server.example/weps/";

		File referencePages = new File(
				"/media/disk/data/weps-3/data/task-1/test/reference_pages/"
						+ dataset + ".ref");
		File searchResultsPath = new File(
				"/media/disk/data/weps-3/data/task-1/test/search_results_full/"
						+ dataset + "/");

		BufferedWriter out = new BufferedWriter(
				new FileWriter(
						"/media/disk/data/weps-3/mturk-annotation/task-1/task-1-hits-"
								+ dataset + ".csv"));

		/******************* CSV Header *******************/
		out.write("person_name, ");
		out.write("url_person_a, ");
		out.write("title_person_a, ");
		out.write("snippet_person_a, ");

		int numDocsPerHit = NUM_PAGES_PER_HIT;

		for (int i = 0; i < numDocsPerHit; i++) {

			out.write("page_url_" + i + ",");
			out.write("page_title_" + i + ",");
			out.write("page_snippet_" + i);

			if (i + 1 < numDocsPerHit)
				out.write(", ");
			else
				out.write("\n");
		}

		BufferedReader input = new BufferedReader(
				new FileReader(referencePages));
		String line = null; 
		
		while ((line = input.readLine()) != null) {
			
			// Expects columns person ID, rank, title, snippet, URL; a shorter line throws
			// ArrayIndexOutOfBoundsException.
			String data[] = line.split("\t");
			
			String personID = data[0];
			String name = personID.replace('_', ' ');
			// Rank "7" becomes "007" to match page directory names and rank2data keys.
			String rank_person_a = String.format("%03d", Integer.valueOf(data[1]));
			String title_person_a = data[2];
			String snippet_person_a = data[3];
			URL url_person_a = new URL(data[4]);
			
			File local_path_person_a = new File(localPagePath + "/"
					+ personID + "/" + rank_person_a);

			if (!local_path_person_a.exists()) {
				System.err.println("* Missing reference page: "
						+ local_path_person_a + "\t" + url_person_a);
			}

			String person_a_page_filename = getFilename(
					new File(localPagePath + "/" + personID + "/"
							+ rank_person_a), url_person_a);
			// A missing or empty reference directory gives no file name; the page is then the
			// directory itself, which the check below reports.
			if (person_a_page_filename == null)
				person_a_page_filename = "";
			File person_a_page = new File(local_path_person_a,
					person_a_page_filename);
			// Only a warning: the reference page is used in the rows even when it fails these
			// checks.
			if (!person_a_page.exists() || person_a_page.isDirectory()
					|| !NamePresenceChecker.hasName(person_a_page, personID))
				System.err
						.println("Reference page does not exist or have the person name "
								+ person_a_page + "\n" + url_person_a);

			File person_a_image_filename = new File(localImagePath
					+ "/" + personID + "/" + rank_person_a + ".jpg");

			if (!person_a_image_filename.exists())
				System.err.println("* Missing reference image: "
						+ person_a_image_filename + "\t" + url_person_a);

			HashSet<String> addedPages = new HashSet<String>();
			// Seeding with the reference rank keeps the reference page out of its own candidate
			// list.
			addedPages.add(rank_person_a);

			File searchResultsFile = new File(searchResultsPath,
					personID+".xml");
			HashMap<String, String[]> rank2data = getRankToDataMap(searchResultsFile);

			// listFiles returns null for a missing directory: such a person has no images to
			// batch.
			File[] imageFilesArray = new File(localImagePath, personID)
					.listFiles();
			if (imageFilesArray == null)
				imageFilesArray = new File[0];
			// Names are zero-padded ranks, so name order equals rank order ("009.jpg" before
			// "010.jpg").
			Arrays.sort(imageFilesArray);

			ArrayList<ArrayList<String>> accumulatedPages = new ArrayList<ArrayList<String>>();
			ArrayList<String> hitBatch = new ArrayList<String>();
			
			for (int i = 0; i < imageFilesArray.length; i++) {
				
				File imageFile = imageFilesArray[i];
				String rank = imageFile.getName().replace(".jpg", "");
				
				if (addedPages.contains(rank))
					continue;

				File pageDir = new File(localPagePath + personID
						+ "/" + rank);
				
				// An image whose rank has no entry in rank2data, or whose page directory has no
				// file, is skipped.
				String[] d = rank2data.get(rank);
				if (d == null)
					continue;
				URL url = new URL(d[0]);
				String filename = getFilename(pageDir, url);
				if (filename == null)
					continue;
				File page = new File(pageDir, filename);

				// A candidate needs an existing page file that is not a directory, its image, and
				// the person's name in the page.
				if (!page.exists() || !imageFile.exists() 
						|| page.isDirectory()
						|| !NamePresenceChecker.hasName(page, personID))
					continue;
				
				addedPages.add(rank);
				hitBatch.add(rank);
								
				// Full batches are kept here: with 23 qualifying pages two rows of ten are
				// written, and the leftover 3 in hitBatch make a third row after the loop.
				if(hitBatch.size() == NUM_PAGES_PER_HIT){
					accumulatedPages.add(hitBatch);
					hitBatch = new ArrayList<String>();
				}
			}
			if (!hitBatch.isEmpty())
				accumulatedPages.add(hitBatch);

			String url_image_person_a = baseURL + personID + "/"
					+ rank_person_a + ".jpg";

			for(ArrayList<String> hb: accumulatedPages){
				// Free text is quoted with inner quotes doubled, per CSV convention: He said "hi"
				// becomes "He said ""hi""".
				out.write(name.toUpperCase() + ", "
						+ url_image_person_a + ", " 
						+ "\""+title_person_a.replace("\"", "\"\"") + "\", " 
						+ "\""+snippet_person_a.replace("\"", "\"\"") + "\"");

				int urlCounter = 0;
				for (String rank : hb) {
					
					urlCounter++;
					
					if (!rank2data.containsKey(rank)) {
						System.err.println("!URL not found for doc  \"" + rank
								+ "\" in \"" + name + "\"\t");
						continue;
					}

					String[] d = rank2data.get(rank);
					
					String title = "\""+d[1].replace("\"", "\"\"") + "\"";
					String snippet = "\""+d[2].replace("\"", "\"\"") + "\"";
					out.write(", " + baseURL +personID + "/"
							+ rank + ".jpg, "+title +", "+snippet);

				}
				for (; urlCounter < NUM_PAGES_PER_HIT; urlCounter++)
					out.write(", , , ");

				out.write("\n");
			}
			// Reports the number of rows written for this person.
			System.out.println(personID + ": "+accumulatedPages.size()+" hits x "+NUM_PAGES_PER_HIT+" pages");
			// A later person's error then loses no rows already written.
			out.flush();

		}

		input.close();
		out.close();
	}

	/**
	 * Applies one regex over the whole file text. Keys are padded to three digits like the
	 * directory names, so rank 12 becomes "012". A repeated rank keeps its last entry. A missing
	 * snippet group is stored as "".
	 */
	public static HashMap<String,String[]> getRankToDataMap(File searchResultsFile) throws IOException {
	
		HashMap<String,String[]> rank2data = new HashMap<String,String[]>();
		String searchResultsXML = readFile(searchResultsFile);

		// Attributes must appear in the order rank, title, url with nothing else between them, and
		// "." does not cross line breaks. A doc element that breaks either rule is silently left
		// out of the map.
		Pattern searchResultPatt = Pattern
				.compile("(?m)<doc rank=\"([0-9]+)\" title=\"(.*?)\" url=\"(.+?)\">\\s*?(<snippet>(.*?)</snippet>)?\\s*?</doc>");
		Matcher searchResultPattMatcher = searchResultPatt
				.matcher(searchResultsXML);
		while (searchResultPattMatcher.find()) {
			String rank = searchResultPattMatcher.group(1);

			if (rank.length() == 1)
				rank = "00" + rank;
			else if (rank.length() == 2)
				rank = "0" + rank;

			String url = searchResultPattMatcher.group(3);
			String title = searchResultPattMatcher.group(2);
			String snippet = searchResultPattMatcher.group(5);
			
			if(snippet == null) snippet = ""; // accept null snippet

			String[] d = {url, title, snippet}; 
			
			rank2data.put(rank, d);
		}
		
		return rank2data;
	}


	/**
	 * Picks the main HTML file in a downloaded page directory, as its path below the directory. An
	 * empty or missing directory gives null. A single entry gives that entry, even a subdirectory.
	 * A single matching HTML file gives that file. Otherwise the shallowest "index." or URL-named
	 * file wins, falling back to the largest file.
	 */
	public static String getFilename(File pageDir, URL url) {

		// Takes the last segment of the URL's path and query and adds ".html": "/a/page.php?id=3"
		// gives "page.php?id=3.html".
		String urlFileName = url.getFile().substring(
				url.getFile().lastIndexOf('/') + 1)
				+ ".html";

		String[] extensions = { "txt", "TXT", "php", "asp", "aspx", "jsp",
				"com", "asp ", "cgi", "shtml", "html", "htm", "HTM", "HTML",
				"cfm", "pl", "adp", "blm", "do", "mspx", "jhtml", "phtml",
				"xtp", "mvc" };
		boolean recursive = true;

		Collection<File> htmlFilesList = FileUtils.listFiles(pageDir,
				extensions, recursive);
		// Only the top level is listed here, while htmlFiles above searches subdirectories too.
		File unfilteredList[] = pageDir.listFiles();

		File htmlFiles[] = new File[htmlFilesList.size()];
		htmlFilesList.toArray(htmlFiles);

		Arrays.sort(htmlFiles, new FilePathComparator());

		String filename = "";

		// Select file from the folder
		if (unfilteredList == null || unfilteredList.length == 0)
			filename = null;
		else if (unfilteredList.length == 1)
			filename = unfilteredList[0].getName();
		else if (htmlFiles.length == 1)
			filename = pageDir.toPath().relativize(htmlFiles[0].toPath()).toString();
		else {
			for (File htmlFile : htmlFiles) {
				// Both tests look at the full path, and the length sort makes the shallowest match
				// win.
				if (htmlFile.toString().contains("index.")
						|| htmlFile.toString().endsWith(urlFileName)) {
					filename = pageDir.toPath().relativize(htmlFile.toPath()).toString();
					break;
				}
			}

			// If every candidate is empty the name stays "", and new File(pageDir, "") then
			// resolves to pageDir itself, which the callers' isDirectory checks reject.
			if (filename.length() == 0) {
				// take the largest one as index.html
				long maxFileSize = 0;
				for (File htmlFile : htmlFiles) {

					long fileSize = htmlFile.length();

					if (fileSize > maxFileSize) {
						maxFileSize = fileSize;
						filename = pageDir.toPath().relativize(htmlFile.toPath()).toString();
					}
				}
			}
		}
		return filename;
	}

	public static String readFile(File f) throws IOException{
		return readFile(f.getAbsolutePath());
	}
	
	/**
	 * Rejoins lines with "\n", so Windows line endings become "\n" and any non-empty result ends
	 * with a newline; the reader is closed even when reading fails.
	 */
	public static String readFile(String path) throws IOException {
		BufferedReader bfr = new BufferedReader(new FileReader(path));
		StringBuffer fileContent = new StringBuffer();
		try {
			String fileLine;
			while ((fileLine = bfr.readLine()) != null) {
				fileContent.append(fileLine);
				fileContent.append("\n");
			}
		} finally {
			bfr.close();
		}
		return fileContent.toString();
	}

}
