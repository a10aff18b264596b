/*
 * Parses every XML file found anywhere under a fixed gold standard directory and a fixed
 * submissions directory into a Clustering. The first pass indexes each gold standard clustering by
 * its search string, lowercased and trimmed. The second pass parses each submission file and walks
 * the source rank of each of its attributes.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import es.belravel.nlp.weps.clustering.Attribute;
import es.belravel.nlp.weps.clustering.Clustering;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class AttributeExtractionHITsGenerator {

	public static void main(String[] args) {
		File submissionsDir = new File("/media/disk/data/weps-3/data/task-1/submissions");
		File cachesDir = new File("/media/disk/data/weps-3/data/task-1/test/clustering_gold_std");

		String[] extensions = {"xml"};
		boolean recursive = true;

		HashMap<String, Clustering> name2goldstd = new HashMap<String, Clustering>();

		// With recursive set to true, listFiles descends into every subdirectory. The extension
		// "xml" is given without a dot and matches any file ending in ".xml".
		Collection goldStdFiles = FileUtils.listFiles(cachesDir, extensions, recursive);
		for (Iterator iterator = goldStdFiles.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			System.out.println("File = " + file.getAbsolutePath());

			Clustering clustering = new Clustering(file);
			// Two files whose search strings differ only in case or surrounding spaces share one
			// key, so the file read later replaces the earlier one.
			name2goldstd.put(clustering.getSearchString().toLowerCase().trim(), clustering);
		}

		Collection submissionFiles = FileUtils.listFiles(submissionsDir, extensions, recursive);
		for (Iterator iterator = submissionFiles.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			System.out.println("File = " + file.getAbsolutePath());

			Clustering clustering = new Clustering(file);
			HashSet<Attribute> attributes = clustering.getAttributes();
			for (Attribute attr : attributes) {
				int sourceRank = attr.getSourceRank();
			}

		}

	}

}
