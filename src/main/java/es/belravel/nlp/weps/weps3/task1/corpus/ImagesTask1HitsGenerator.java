/*
 * Builds a CSV of HIT rows for one dataset, one reference-file line at a time. For each person it
 * reports missing reference pages and snapshots, then walks the person's snapshot files in name
 * order and collects ranks whose local page exists and mentions the person into batches of ten.
 * Each batch becomes one row that repeats the two reference pages and adds its pages, the last one
 * with empty fields for the pages it lacks.
 * getRankToDataMap turns the person's search-results XML into rank → {url, title, snippet},
 * getFilename picks the page file inside a rank directory, and readFile loads text for both.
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

public class ImagesTask1HitsGenerator {

	/**
	 * Orders files by absolute path length only, shorter first; equal lengths compare as 0, and
	 * Arrays.sort on objects is stable, so such files keep their listed order.
	 */
	public static class FilePathComparator implements Comparator<File> {

		@Override
		public int compare(File o1, File o2) {
			int result = 0;
			if(o1.getAbsolutePath().length() > o2.getAbsolutePath().length()) 
				result = 1;
			else
				if(o1.getAbsolutePath().length() < o2.getAbsolutePath().length()) 
					result = -1;			
			return result;
		} 

	};




	public static void main(String[] args) throws IOException {
				
		// Sets how many pages go into one HIT row; numDocsPerHit below sets the header columns
		// from it, so header and rows line up.
		int NUM_PAGES_PER_HIT = 10;		
		String dataset = "census";

		String localPagePath = "/media/disk/data/weps-3/data/task-1/test/web_pages_full/" + dataset + "/";
		String localImagePath = "/media/disk/data/weps-3/data/task-1/test/web_pages_snapshots/" + dataset + "/";
		String baseURL = "http://weps-images.example/weps/";
		File referencePages = new File("/media/disk/data/weps-3/data/task-1/test/reference_pages/"+dataset+".ref");	
		File searchResultsPath = new File("/media/disk/data/weps-3/data/task-1/test/search_results_full/"+dataset+"/");	


		BufferedWriter out = 
			new BufferedWriter(new FileWriter("/media/disk/data/weps-3/mturk-annotation/task-1/task-1-hits-"+dataset+".csv"));

		// HIT Header of the csv file.
		out.write("person_name, ");
		out.write("url_person_a, ");
		out.write("title_person_a, ");
		out.write("snippet_person_a, ");
		out.write("url_person_b, ");
		out.write("title_person_b, ");
		out.write("snippet_person_b, ");
				
		int numDocsPerHit = NUM_PAGES_PER_HIT;  

		// With 10 documents this writes page_url_0 through page_snippet_9, 30 columns after the
		// seven fixed ones, and ends the header with a newline.
		for(int i=0;i < numDocsPerHit;i++){
			out.write("page_url_"+i+",");
			out.write("page_title_"+i+",");
			out.write("page_snippet_"+i);
			if (i+1 < numDocsPerHit) out.write(", ");
			else out.write("\n");		
		}





		BufferedReader input =  new BufferedReader(new FileReader(referencePages));

		String line = null;     
		while ((line = input.readLine()) != null) {

			// A reference line is tab separated with at least nine fields: person ID, then rank,
			// title, snippet and URL for person a, then the same four for person b.
			String []data = line.split("\t");			


			String personID = data[0];
			String name = personID.replace('_',' ');
			// Ranks are zero padded to three digits, e.g. "7" becomes "007", to match the page
			// directory and snapshot names.
			String rank_person_a = String.format("%03d",Integer.valueOf(data[1]));
			String title_person_a= data[2];
			String snippet_person_a= data[3];
			URL url_person_a = new URL(data[4]);
			String rank_person_b = String.format("%03d",Integer.valueOf(data[5]));
			String title_person_b= data[6];
			String snippet_person_b= data[7];
			URL url_person_b = new URL(data[8]);


			File local_path_person_a = new File(localPagePath+"/"+personID+"/"+rank_person_a);
			File local_path_person_b = new File(localPagePath+"/"+personID+"/"+rank_person_b);
			// CHECK EXISTENCE OF REFERENCE PAGES.
			if(!local_path_person_a.exists()){
				System.err.println("* Missing reference page: "+ local_path_person_a +"\t"+url_person_a);				
			}
			if(!local_path_person_b.exists()){
				System.err.println("* Missing reference page: "+ local_path_person_b+"\t"+url_person_b);
			}			
			String person_a_page_filename = getFilename(new File(localPagePath+"/"+personID+"/"+rank_person_a), url_person_a);
			String person_b_page_filename = getFilename(new File(localPagePath+"/"+personID+"/"+rank_person_b), url_person_b);
			// A missing or empty reference directory gives no file name; the page is then the
			// directory itself, which the check below reports.
			if(person_a_page_filename == null) person_a_page_filename = "";
			if(person_b_page_filename == null) person_b_page_filename = "";
			File person_a_page =  new File(local_path_person_a,person_a_page_filename);
			File person_b_page =  new File(local_path_person_b,person_b_page_filename);
			// Reported when the chosen file is absent, is a directory, or
			// NamePresenceChecker.hasName finds no mention of the person.
			if(!(person_a_page.exists() && !person_a_page.isDirectory() && NamePresenceChecker.hasName(person_a_page, personID))){
				System.err.println("Reference page does not exist or have the person name "+person_a_page+"\n"+url_person_a);
			}
			if(!(person_b_page.exists() && !person_b_page.isDirectory() && NamePresenceChecker.hasName(person_b_page, personID))){
				System.err.println("Reference page does not exist or have the person name "+person_b_page+"\n"+url_person_b);
			}
			
			
			// CHECK EXISTENCE OF REFERENCE IMAGES.
			File person_a_image_filename = new File(localImagePath+"/"+personID+"/"+rank_person_a+".jpg");
			
			File person_b_image_filename = new File(localImagePath+"/"+personID+"/"+rank_person_b+".jpg");
			
			
			if(!person_a_image_filename.exists()){
				System.err.println("* Missing reference image: "+ person_a_image_filename +"\t"+url_person_a);				
			}
			if(!person_b_image_filename.exists()){
				System.err.println("* Missing reference image: "+ person_b_image_filename+"\t"+url_person_b);
			}			
			
			
			
			// Seeding the set with both reference ranks keeps them out of the batches, and adding
			// each accepted rank stops a rank being used twice.
			HashSet<String> addedPages = new HashSet<String>();
			addedPages.add(rank_person_a);
			addedPages.add(rank_person_b);


			File searchResultsFile = new File(searchResultsPath,personID+".xml");			
			HashMap<String, String[]> rank2data = getRankToDataMap(searchResultsFile);

			// Sorting by name puts ranks in ascending order because they are zero padded, e.g.
			// 002.jpg before 010.jpg.
			File[] imageFilesArray = (new File(localImagePath,personID)).listFiles();
			// A person without a snapshot directory has no pages to batch.
			if(imageFilesArray == null) imageFilesArray = new File[0];
			Arrays.sort(imageFilesArray);
			ArrayList<ArrayList<String>> accumulatedPages = new ArrayList<ArrayList<String>>();
			ArrayList<String> hitBatch = new ArrayList<String>();
			for(int i = 0; i < imageFilesArray.length; i++){
				File imageFile = imageFilesArray[i];
				// The rank is the snapshot name without ".jpg", e.g. "012.jpg" gives "012"; a rank
				// that is not a key in rank2data, or whose page directory has no file, is skipped.
				String rank = imageFile.getName().replace(".jpg", "");							
				if(!addedPages.contains(rank) && rank2data.containsKey(rank)){
					// Get html page & rank
					File pageDir = new File(localPagePath + personID + "/" + rank);
					String[] d = rank2data.get(rank);
					URL url = new URL(d[0]);
					String filename = getFilename(pageDir, url);
					if(filename == null) continue;
					File page = new File(pageDir, filename);
					if(page.exists() && imageFile.exists() && !page.isDirectory()){
						if(NamePresenceChecker.hasName(page, personID)) {							
							addedPages.add(rank);
							hitBatch.add(rank);
							// A batch is stored once it reaches ten ranks; leftovers are stored
							// after the loop, so 25 accepted pages give 3 rows.
							if(hitBatch.size() == NUM_PAGES_PER_HIT){
								accumulatedPages.add(hitBatch);
								hitBatch = new ArrayList<String>();
							}
						}
					}
				}
			}
			if(!hitBatch.isEmpty()) accumulatedPages.add(hitBatch);

			String url_image_person_a=baseURL+personID+"/"+rank_person_a+".jpg";
			String url_image_person_b=baseURL+personID+"/"+rank_person_b+".jpg";
			
			
			for(ArrayList<String> hb: accumulatedPages){
				// Titles and snippets are wrapped in quotes with inner quotes doubled for CSV,
				// e.g. say "hi" becomes "say ""hi"""; URLs and the uppercased name are written
				// unquoted.
				out.write(				
						name.toUpperCase()
						+ ", "+url_image_person_a +", \""+ title_person_a.replace("\"", "\"\"") +"\", "+"\""+ snippet_person_a.replace("\"", "\"\"") +"\", "
						+ url_image_person_b+ ", "+"\""+ title_person_b.replace("\"", "\"\"") +"\", "+"\""+ snippet_person_b.replace("\"", "\"\"") +"\"");
				// print out data of that HIT.
				int urlCounter = 0;
				// Each rank adds its snapshot URL, quoted title and quoted snippet; a rank absent
				// from rank2data is reported and adds no columns.
				for(String rank: hb){
					urlCounter++;
					if(!rank2data.containsKey(rank)){
						System.err.println("!URL not found for doc  \""+rank+"\" in \""+name+"\"\t");
						continue;
					}
					String []d = rank2data.get(rank);
					String title = "\""+d[1].replace("\"", "\"\"") + "\"";
					String snippet = "\"" +d[2].replace("\"", "\"\"")+"\"";
					out.write(", "+baseURL+personID+"/"+rank+".jpg, " + title+ ", " + snippet);
				}
				for(; urlCounter < NUM_PAGES_PER_HIT; urlCounter++) out.write(", , , ");
				out.write("\n");
			}
			// Prints a per-person summary such as "john_smith: 2 hits x 10 pages".
			System.out.println(personID+": "+accumulatedPages.size() +" hits x "+ NUM_PAGES_PER_HIT + " pages");
			// A later person's error then loses no rows already written.
			out.flush();
		}

		input.close();
		// Closing flushes what is still buffered; earlier rows were flushed person by person.
		out.close();							    		
	}

	/**
	 * The pattern needs doc attributes in the order rank, title, url, with an optional snippet
	 * element; without DOTALL, title and snippet must each sit on one line. Ranks of one or two
	 * digits are padded to three, longer ones stay as they are, a repeated rank overwrites the
	 * earlier entry, and a missing snippet becomes "".
	 */
	public static HashMap<String, String[]> getRankToDataMap(File searchResultsFile)
	throws IOException {

		// Get Map for Ranks to content, title, snippet.
		HashMap<String, String[]> rank2data = new HashMap<String, String[]>();
		String searchResultsXML = readFile(searchResultsFile);
		Pattern searchResultPatt = Pattern.compile("(?m)<doc rank=\"([0-9]+)\" title=\"(.*?)\" url=\"(.+?)\">\\s*?(<snippet>(.*?)</snippet>)?\\s*?</doc>");

		Matcher searchResultPattMatcher =
			searchResultPatt.matcher(searchResultsXML);
		while (searchResultPattMatcher.find()) {			
			String rank = searchResultPattMatcher.group(1);
			// E.g. "5" becomes "005" and "42" becomes "042".
			if(rank.length() == 1) rank = "00" + rank;
			else if(rank.length() == 2) rank = "0" + rank;
			String url = searchResultPattMatcher.group(3);
			String title = searchResultPattMatcher.group(2);
			String snippet =  searchResultPattMatcher.group(5);
			if(snippet == null) snippet = "";
			String[] d = {url, title, snippet};
			rank2data.put(rank, d);
		}
		return rank2data;
	}


	/**
	 * Decides in order: an empty or missing directory gives null; a single entry gives its name
	 * whatever it is; a single file with a listed extension, searched recursively, gives that file.
	 * Otherwise it takes the first such file, shortest path first, whose path contains "index." or
	 * ends with the URL's last path segment plus ".html" (e.g. /a/bio gives "bio.html"), and
	 * failing that the largest file. A file is given as its path below pageDir.
	 */
	public static String getFilename(File pageDir, URL url) {
		String urlFileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1) + ".html";

		String [] extensions = {
				"txt", "TXT", "php", "asp", "aspx", "jsp", "com",
				"asp ", "cgi", "shtml", "html", "htm", "HTM", "HTML",  "cfm", "pl",
				"adp", "blm", "do", "mspx", "jhtml", "phtml", "xtp",
				"mvc"			
		};

		boolean recursive = true;
		Collection<File> htmlFilesList = FileUtils.
		listFiles(pageDir, extensions, recursive);
		
		File[] unfilteredList = pageDir.listFiles();
		File[] htmlFiles = new File[htmlFilesList.size()];
		htmlFilesList.toArray(htmlFiles);
		// Sorting by path length makes the index or URL-name match prefer the shortest path.
		Arrays.sort(htmlFiles, new FilePathComparator());

		String filename = "";
		if (unfilteredList == null || unfilteredList.length == 0){
			// Empty directory, so no file for this doc.			
			filename = null;
		}
		else
			if (unfilteredList.length == 1){
				filename =  unfilteredList[0].getName();
			}
		else
			if (htmlFiles.length == 1){
				filename =  pageDir.toPath().relativize(htmlFiles[0].toPath()).toString();
			}
			else {
				// Prefer an index page or the page named after the URL.
				for (File htmlFile : htmlFiles){
					if (htmlFile.toString().contains("index.") || htmlFile.toString().endsWith(urlFileName)){
						filename =  pageDir.toPath().relativize(htmlFile.toPath()).toString();
						break;
					}
				}
				// An empty name here means no preferred match; if every candidate has zero length
				// the method returns "".
				if (filename.length() == 0){
					// Get the biggest page.
					long maxFileSize = 0;						
					for (File htmlFile : htmlFiles){
						long fileSize = htmlFile.length();
						if (fileSize > maxFileSize){
							maxFileSize = fileSize;
							filename =  pageDir.toPath().relativize(htmlFile.toPath()).toString();
						}
					}
				}				
			}
		return filename;	    			
	}



	public static String readFile(File f)throws IOException{
		return readFile(f.getAbsolutePath());
	}

	/**
	 * Reads line by line and appends "\n" after each line, so line endings become "\n" and the
	 * text always ends with one; FileReader uses the platform default charset.
	 */
	public static String readFile(String path)throws IOException{

		// Open the file.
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
