/*
 * Builds a fixed-size baseline clustering for every person name in a test-data directory. main
 * collects the three-digit page numbers ("NNN.html") of each subdirectory into a set of ranks.
 * getBaselineClustering sorts those ranks and cuts them into consecutive groups of K pages,
 * emitting one XML entity per group. Each result is saved as "<name>.xml" under "fixed_k_<K>"
 * inside the output directory given as the second argument.
 */
package es.belravel.nlp.weps.weps3.task1.baselines;

import es.belravel.nlp.weps.Utilities;
import es.belravel.nlp.weps.clustering.Attribute;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class FixedClusterSizeBaseline {

	public static void main(String[] args) {
		File testDataDir = new File(args[0]);
		FileFilter dirFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		};

		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Only names of exactly three digits plus ".html" pass, which keeps the later
				// parseInt from failing; "007.html" becomes rank 7.
				if (pathname.isFile()
						&& pathname.getName().matches("[0-9][0-9][0-9]\\.html"))
					return true;
				return false;
			}
		};
		System.out.println("Loading test data...");
		HashMap<String, HashSet<Integer>> name2pages = new HashMap<String, HashSet<Integer>>();
		for (File testSetDir : testDataDir.listFiles(dirFilter)) {
			String testPersonName = testSetDir.getName();
			File pages[] = testSetDir.listFiles(fileFilter);
			HashSet<Integer> ranks = new HashSet<Integer>();
			for (File page : pages)
				ranks.add(Integer
						.parseInt(page.getName().replace(".html", "")));
			name2pages.put(testPersonName, ranks);
		}

		File outputBaseDir = new File(args[1]);
		// K sets both the cluster size and the output directory name, so a change here writes to a
		// new folder.
		int K = 2;
		File outputDir = new File(outputBaseDir, "fixed_k_"+K);
		// mkdir creates only the last level, so the directory named by args[1] must already exist.
		if(!outputDir.exists())
			outputDir.mkdir();
		
		for(String name: name2pages.keySet()){
			
			HashSet<Integer> pages = name2pages.get(name);
			String xml = getBaselineClustering(name,pages,K);
			
			File outputFile = new File(outputDir, name+".xml");
			try {
				Utilities.saveToFile(xml, outputFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getBaselineClustering(String name, HashSet<Integer> pages, int clusterSize){	
		
		Integer[] pagesArray = new Integer[pages.size()];
		pages.toArray(pagesArray);
		// Sorting makes each cluster a run of neighbouring ranks: {5,1,3} with size 2 gives {1,3}
		// then {5}.
		Arrays.sort(pagesArray);
		
		StringBuffer xml = new StringBuffer();
		xml.append("<clustering searchString=\""
				+ name.toUpperCase().replace('_', ' ') + "\">\n");

		int pagesCount = 0;
		int clusterCount = 0;

		for (int i = 0; i < pagesArray.length; i++) {

			// pagesCount holds the pages in the open cluster; its reset to 0 below makes the next
			// page open a new entity.
			if (++pagesCount == 1) { // New cluster
				clusterCount++;
				xml.append("	<entity id=\"" + clusterCount + "\">\n");
				xml.append("		<documents>\n");
			}

			xml.append("			<doc rank=\"" + pagesArray[i] + "\" />\n");

			// The second test closes a short final cluster: 5 pages with size 2 give clusters of
			// 2, 2 and 1; an empty set emits only the clustering element.
			if (pagesCount == clusterSize || i+1 == pagesArray.length) { // Done with the cluster
				
				xml.append("		</documents>\n");
				
				xml.append("		<attributes>\n");
				// Each attribute type gets a placeholder element whose source is the cluster's
				// last rank.
				for(Attribute.Type type: Attribute.Type.values())
					xml.append("			<attr type=\""+type.toString()+"\" source=\""+pagesArray[i]+"\"> asdf </attr>\n");
				xml.append("		</attributes>\n");
				xml.append("	</entity>\n");
				pagesCount = 0;
			}
		}
		xml.append("</clustering>");
		return xml.toString();
	}

}
