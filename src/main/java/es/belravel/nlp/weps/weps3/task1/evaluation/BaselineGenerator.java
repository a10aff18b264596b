/*
 * Builds two reference clusterings for each query from the gold-standard TSV files, and writes
 * each as an XML file. The loading step maps every query to a table from document rank to its
 * annotation. The generation step takes only that table's key set, the document ranks. From those
 * ranks it builds a one-document-per-entity clustering and an everything-in-one-entity clustering,
 * saved under the "one_in_one" and "all_in_one" subdirectories.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class BaselineGenerator {

	public static void main(String[] args) throws IOException {

		File goldStandardDir = new File("/home/researcher/workspace/data/weps-3/task-1/mturk-annotation/clustering_gold_standard/");
		File outputDir = new File("/home/researcher/workspace/data/weps-3/task-1/baselines/");
		
		System.out.println("Loading gold standard...");
		File[] goldStandardClusteringFiles = goldStandardDir.listFiles(Task1SubmissionEvaluator.tsvFileFilter);
		HashMap<String, HashMap<Integer, MTurkAnnotation>> query2goldst = new HashMap<String, HashMap<Integer, MTurkAnnotation>>();
		for (File goldStandardClusteringFile : goldStandardClusteringFiles) {
			// Derives the query key from the file name, for example "Al Feldstein.tsv" becomes
			// "al_feldstein".
			String name = goldStandardClusteringFile.getName().toLowerCase().replace(' ', '_').replace(".tsv", "");
			HashMap<Integer, MTurkAnnotation> doc2annotation = Task1SubmissionEvaluator.loadGoldStandard(goldStandardClusteringFile);
			query2goldst.put(name, doc2annotation);
		}
		
		System.out.println("Generating baselines...");
		for (String query : query2goldst.keySet()) {
			System.out.println("\t" + query);
			
			HashMap<Integer, MTurkAnnotation> goldst = query2goldst.get(query);
			
			// The key is already lowercased with underscores, so normalising it again leaves it as
			// is, giving for example "al_feldstein.xml".
			String filename = query.toLowerCase().replace(' ', '_') + ".xml";
			
			// Both baselines draw on the same key set, so they list exactly the same ranks.
			String oneInOneClustering = createOneInOneBaseline(goldst.keySet(), query);
			String allInOneClustering = createAllInOneBaseline(goldst.keySet(), query);
			
			Utilities.saveToFile(allInOneClustering, new File(new File(outputDir, "all_in_one"), filename));
			Utilities.saveToFile(oneInOneClustering, new File(new File(outputDir, "one_in_one"), filename));
			
		}
	}


	/**
	 * Creates one entity per rank, with ids counting up from 1 in the set's iteration order. For
	 * example, ranks {3, 7} give entity 1 holding doc 3 and entity 2 holding doc 7, and an empty
	 * set gives a clustering with no entities.
	 */
	private static String createOneInOneBaseline(Set<Integer> docRanks, String query) throws IOException{
		
		StringBuffer strBf = new StringBuffer();
		strBf.append("<clustering searchString=\"" + query + "\">\n");
		
		// one entity per document
		int entityID = 0;
		for (Integer rank : docRanks) {
			entityID++;
			strBf.append("\t<entity id=\"" + entityID + "\">\n");
			strBf.append("\t\t<documents>\n");
			
			strBf.append("\t\t\t<doc rank=\"" + rank + "\" />\n");
			
			strBf.append("\t\t</documents>\n");
			strBf.append("\t</entity>\n");
			
		}
		strBf.append("</clustering>\n");
		
		return strBf.toString();
		
	}
	
	/**
	 * Creates a single entity with id 1 that lists every rank. An empty set still produces that
	 * entity, with an empty documents block.
	 */
	private static String createAllInOneBaseline(Set<Integer> docRanks, String query) throws IOException{
		
		StringBuffer strBf = new StringBuffer();
		strBf.append("<clustering searchString=\"" + query + "\">\n");
		
		// a single entity holding every document
		int entityID = 0;
		entityID++;
		strBf.append("\t<entity id=\"" + entityID + "\">\n");
		strBf.append("\t\t<documents>\n");
		
		for (Integer rank : docRanks) {
			strBf.append("\t\t\t<doc rank=\"" + rank + "\" />\n");
		}
		
		strBf.append("\t\t</documents>\n");
		strBf.append("\t</entity>\n");
		
		strBf.append("</clustering>\n");
		
		return strBf.toString();
		
	}
	
}
