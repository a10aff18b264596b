/*
 * Tests whether a saved page mentions a person, and main counts per person how many pages of one
 * dataset fail that test or cannot be found. hasName turns the person ID into lowercase words,
 * collapses whitespace in the page text, unescapes HTML entities and checks for the full name or
 * both of its first two words. main parses each person's search-results XML into padded rank keys,
 * resolves each rank directory's file with Task1HitsGenerator.getFilename, and prints failing
 * pages and a per-person count.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class NamePresenceChecker {

	
	
	/**
	 * The ID needs at least two words once underscores become spaces, e.g. "John_Smith" gives
	 * "john smith", first "john", last "smith"; further words take no part in the two-word test.
	 */
	public static boolean hasName(File page, String personName) throws IOException{		
		
		personName = personName.replace('_', ' ').toLowerCase();	
		String firstName = personName.split(" ")[0];
		String lastName = personName.split(" ")[1];	
					
        // Collapsing whitespace lets a name broken across lines or by several spaces still match
        // the contains test.
        String html =  Task1HitsGenerator.readFile(page).replaceAll("\\s+", " ").toLowerCase();
        html = StringEscapeUtils.unescapeHtml(html);

        boolean hasPersonName = 
        	html.contains(personName) ||
        	html.matches("(?ms)"+personName.replace(" ", ".+")); 
        
        boolean hasFirstName = html.contains(firstName);
        boolean hasLastName = html.contains(lastName);
        

        // The two-word test is plain substring containment in any order and at any distance, so
        // text containing "smith ... john" also passes.
        if(hasPersonName || (hasFirstName && hasLastName))
        	return true;
        else 
        	return false;       	            
	    		
	}


	
	public static void main(String[] args) throws IOException {

		String dataset = "executive";

		
		File localPath = new File("/media/disk/data/weps-3/data/task-1/test/web_pages/"+dataset+"/");
		File searchResultsPath = new File("/media/disk/data/weps-3/data/task-1/test/search_results/"+dataset+"/");	



		
		// Each subdirectory name is a person ID, used both to find the XML file and as the name to
		// search for.
		for(File nameDir: localPath.listFiles()){ // nameDir = "Personal Name" directory.
			// Counts pages that lack the name plus pages whose file is missing.
			int count = 0;
			
			String personID = nameDir.getName();
					
					// Get Map for Ranks to URLS.
					HashMap<String, String[]> rank2data = new HashMap<String, String[]>();
					String searchResultsXML = Task1HitsGenerator.readFile(new File(searchResultsPath,  personID + ".xml"));
					Pattern searchResultPatt = Pattern.compile("(?m)<doc rank=\"([0-9]+)\" title=\"(.*?)\" url=\"(.+?)\">\\s*?(<snippet>(.*?)</snippet>)?\\s*?</doc>");

					System.out.println("\n"+personID+"\n");
					
					Matcher searchResultPattMatcher =
						searchResultPatt.matcher(searchResultsXML);
					while (searchResultPattMatcher.find()) {			
						String rank = searchResultPattMatcher.group(1);
						
						if(rank.length() == 1) rank = "00" + rank;
						else if(rank.length() == 2) rank = "0" + rank;
						
						String url = searchResultPattMatcher.group(3);
						String title = searchResultPattMatcher.group(2);
						String snippet =  searchResultPattMatcher.group(5);
						if(snippet == null) snippet = "";
						String[] d = {url, title, snippet};
						rank2data.put(rank, d);
					}
					
					for(File pageDir: nameDir.listFiles()){ // pageDir = multiple instances of the same web page.
						String rank = pageDir.getName();						
						// Each page directory name must equal a padded rank key from the XML.
						URL url = new URL(rank2data.get(rank)[0]);
						String filename = Task1HitsGenerator.getFilename(pageDir, url);
						// An empty directory gives no file name, and then the directory itself.
						File page = new File(pageDir, filename == null ? "" : filename);
						// A missing file or a directory is reported on stderr and counted.
						if (page.exists() && !page.isDirectory()){
							if(!hasName(page,  personID)){
								System.out.println(page);
								count++;
							}
						}
						else{
							System.err.println("Page not found "+page);	
							count++;
						}						
					}
					
					System.out.println("\n"+personID+": "+count+"\n");
				
						
		}
	}

	
}
