/*
 * Checks run directories against the test data from the command line, printing an error line for
 * each problem without stopping. Each subdirectory of the test directory names a person and holds
 * pages named by three-digit rank. Each subdirectory of the submissions directory is one run,
 * expected to hold one XML clustering per person name. For each run, the checker first reports
 * every missing file. Then, for each file present, it compares the clustering's ranks with the
 * test ranks in both directions, and checks that every attribute's source document lies in the
 * attribute's own cluster.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import es.belravel.nlp.weps.clustering.Attribute;
import es.belravel.nlp.weps.clustering.Cluster;
import es.belravel.nlp.weps.clustering.Clustering;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;

public class Task1SubmissionChecker {

	public static void main(String[] args) {

		System.out.println("----------------------------------------------------------");
		System.out.println("-- WePS-3 Task-1 submission checker (nlp.belravel.es/weps/) --");
		System.out.println("----------------------------------------------------------\n");

		// Check Usage
		if (args.length < 2 || args.length > 3 || args[0].equals("-help")) {
			System.out.println("USAGE: java -jar weps3-task1-submission-checker.jar "
				+ "[testDataDir] [submissionsDir] -verbose\n" + "  [testDataDir]    --> Path to the test web pages directory (e.g. weps-3/data/task-1/test/web_pages/)\n"
				+ "  [submissionsDir] --> Path to the runs directory (up to five runs). Each run must be in one directory "
				+ "named with the team ID and the number of run (e.g. submission_dir/uned_1/, submission_dir/uned_2/, ...)\n"
				+ "  -verbose         --> With this optional parameter the script outputs each clustering and attributes "
				+ "(in case these are included for participation on the Attribute Extraction subtask).\n" + "\nWePS-3 task-1 submission format:\n"
				+ "   - Each run must contain clustering xml files for all the person names in the test set\n"
				+ "   - Clustering XML files are named using the person name (+ the '.xml' extension), lowercased and with spaces replaced by underscores (e.g. 'al_feldstein.xml')\n"
				+ "   - Clustering solutions must include references to all and only the documents for that name in the test set.\n"
				+ "   - Attributes must have as source document one that appears in the same cluster\n"
				+ "   - Make sure not to leave empty clusters, empty attribute values, etc.\n"
				+ "\nEXAMPLE: java -jar weps3-task1-submission-checker.jar weps-3/data/task-1/test/web_pages/ submission_dir/ -verbose\n\n");
			System.exit(0);
		}

		File testDataDir = new File(args[0]);
		File submissionsDir = new File(args[1]);
		boolean verbose = false;
		// A third argument other than "-verbose" is accepted and ignored.
		if (args.length == 3 && args[2].equals("-verbose"))
			verbose = true;

		FileFilter dirFilter = new FileFilter() {

			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}

		};

		FileFilter fileFilter = new FileFilter() {

			public boolean accept(File pathname) {
				// Accepts exactly three digits followed by ".html". For example, "007.html" passes
				// and becomes rank 7 below, while "7.html" and "1234.html" are skipped.
				if (pathname.isFile() && pathname.getName().matches("[0-9][0-9][0-9]\\.html"))
					return true;
				return false;
			}

		};

		if (verbose)
			System.out.println("Loading test data...");
		// Load test data
		HashMap<String, HashSet<Integer>> name2pages = new HashMap<String, HashSet<Integer>>();
		// Person names are taken verbatim from the directory names and used as XML file stems. A
		// directory "al_feldstein" therefore expects "al_feldstein.xml" in each run.
		File[] testSetDirs = testDataDir.listFiles(dirFilter);
		if (testSetDirs == null) {
			System.out.println("[ERROR] Couldn't read the test data directory \"" + testDataDir.getAbsolutePath() + "\"");
			return;
		}
		for (File testSetDir : testSetDirs) {
			String testPersonName = testSetDir.getName();
			File[] pages = testSetDir.listFiles(fileFilter);
			HashSet<Integer> ranks = new HashSet<Integer>();
			for (File page : pages) {
				ranks.add(Integer.valueOf(page.getName().replace(".html", "")));
			}
			name2pages.put(testPersonName, ranks);
		}

		File[] submissions = submissionsDir.listFiles(dirFilter);
		if (submissions == null) {
			System.out.println("[ERROR] Couldn't read the submissions directory \"" + submissionsDir.getAbsolutePath() + "\"");
			return;
		}
		// check submissions
		for (File subDir : submissions) {
			System.out.println("Checking run \"" + subDir.getName() + "\"...");
			// check missing files
			for (String name : name2pages.keySet()) {
				// Missing files are reported in a separate pass, so a run's missing-file errors
				// all appear before any content errors.
				if (!new File(subDir, name + ".xml").exists()) {
					System.out.println("[ERROR] Couldn't find a clustering file for \"" + name + "\" in the submission \"" + subDir.getName() + "\". "
						+ "The file should be named \"" + subDir.getAbsolutePath() + "/" + name + ".xml\"");
				}
			}
			// check each solution
			for (String name : name2pages.keySet()) {
				File clusteringFile = new File(subDir, name + ".xml");
				// Files already reported as missing are skipped here, so each absence produces one
				// message.
				if (!clusteringFile.exists())
					continue; // there was an error before

				if (verbose)
					System.out.println("\tChecking \"" + name + ".xml\" (" + clusteringFile.getAbsolutePath() + ")");

				Clustering clustering = new Clustering(clusteringFile);
				HashSet<Integer> testPages = name2pages.get(name);
				// Finds test pages the clustering leaves out. The next loop finds the reverse
				// case, pages the clustering lists that do not exist in the test data.
				for (Integer testPage : testPages) {
					if (!clustering.contains(testPage)) {
						System.out.println("[ERROR] Couldn't find a reference to page \"" + testPage + "\", include it the clustering solution (" + clusteringFile.getAbsolutePath() + ")");
					}
				}
				HashSet<Integer> answerPages = clustering.getRanks();
				for (Integer answerPage : answerPages) {
					if (!testPages.contains(answerPage)) {
						System.out.println("[ERROR] Page \"" + answerPage + "\" does not exist for this name according to the test data, "
							+ "remove it from the clustering solution (" + clusteringFile.getAbsolutePath() + ")");
					}
				}

				if (verbose) {
					int numAttr = clustering.numAttributes();
					System.out.println("\t\t" + clustering.size() + " clusters: " + clustering.getPartitionString());
					System.out.print("\t\t" + numAttr + " attributes " + "(only for participants in the Attribute Extraction Subtask)");
					if (numAttr == 0)
						System.out.print("\n");
					else
						System.out.print(": " + clustering.getAttributesString() + "\n");
				}

				// check attribute sources
				for (Cluster cl : clustering.getClusters()) {
					for (Attribute attr : cl.getAttributes()) {
						String type = attr.getType().toString();
						String value = attr.getValue();
						int source = attr.getSourceRank();
						if (!cl.contains(source)) {
							System.out.println("[ERROR] The source document (" + source + ") of attribute " + type + "=\"" + value + "\" does not appear in "
								+ "the same cluster" + " (" + clusteringFile.getAbsolutePath() + ")");
						}
					}
				}
			}
		}
	}
}
