/*
 * Generates one bash script per name set that renders downloaded pages to JPEG snapshots with
 * CutyCapt through ./cmdtimeout. For each person directory it loads rank-to-metadata from that
 * person's search results XML via Task1HitsGenerator.getRankToDataMap. It then picks each page's
 * main HTML file with Task1HitsGenerator.getFilename when index.html is missing, and moves that
 * file to index.html. Creating output directories and renaming page files happen while the scripts
 * are generated, not when they run. Each emitted command is skipped at run time if its image
 * already exists.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

/*
 * Generate shell script files for calling CutyCapt in bulk.
 */
public class ImagesScriptGenerator {

	/**
	 * Shared by both loops: person directories and their numbered page directories.
	 */
	private static FileFilter dirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};
	
	public static void main(String[] args) throws Exception {

		File outputDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/web_pages_snapshots/");

		File webPagesBaseDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/web_pages_full");
		File searchResultsDir = new File(
				"/media/disk/data/weps-3/data/task-1/test/search_results_full/");

		String nameSets[] = new String[] { "attorney", "realtor", "census",
				"wikipedia", "conference" };

		for (String nameSet : nameSets) {
			// Scripts go to the working directory, one per set, e.g. "html2images_census.sh".
			BufferedWriter bfw = new BufferedWriter(new FileWriter(new File(
					"html2images_" + nameSet + ".sh")));

			File webPagesNameDir = new File(webPagesBaseDir,
					nameSet);
			
			File nameSearchResultsDir = new File(searchResultsDir,
					nameSet);

			for (File nameDir : webPagesNameDir
					.listFiles(dirFilter)) {
				
				String personNameID = nameDir.getName();

				File outputNameDir = new File(outputDir, personNameID);
				// A person ID already present, from an earlier run or another set, is reported but
				// still processed.
				if (!outputNameDir.exists())
					outputNameDir.mkdir();
				else
					System.err.println("Duplicated name !!! " + personNameID);

				System.out.println("\n" + nameSet + " > " + personNameID
						+ "\n");

				File searchResultsFile = new File(nameSearchResultsDir, personNameID+".xml");
				HashMap<String, String[]> rank2data = Task1HitsGenerator.getRankToDataMap(searchResultsFile);
				
				for (File pageDir : nameDir.listFiles(dirFilter)) {
					String rankStr = pageDir.getName();

					// A page directory with a non-numeric name throws NumberFormatException here
					// and ends the whole run.
					Integer.valueOf(rankStr);
					
					// A rank absent from the search results leaves metadata null, so the next line
					// throws.
					String[] metadata = rank2data.get(rankStr);
					String urlStr = metadata[0];
					URL url = new URL(urlStr);
					
					// Pages whose URL contains either listed substring get no snapshot command.
					if(urlStr.contains("ebay") || urlStr.contains("facebook"))
						continue;
					
					File newSrcFile = new File(pageDir,"index.html");
					File destFile = new File(outputNameDir, rankStr+".jpg");
					
					// An existing index.html means the page was already normalised, so the lookup
					// and move are skipped.
					if (!newSrcFile.exists()) {
						
						String fileName = Task1HitsGenerator.getFilename(pageDir, url);
						
						if(fileName == null)
							continue;
						
						File srcFile = new File(pageDir,fileName);
						
						if (!srcFile.exists())
							continue;
						
						 // else: file exists but not with index.html
						if (!srcFile.getAbsolutePath().equals(newSrcFile)) {
							// Copy then delete moves the chosen file to the fixed name index.html,
							// which the emitted command and later runs rely on.
							FileUtils.copyFile(srcFile, newSrcFile);
							srcFile.delete();
						}
					}

					// Canonical paths make the script independent of the directory it is run from.
					String srcPath = newSrcFile.getCanonicalPath();
					String destPath = destFile.getCanonicalPath();
					bfw.write("if [ ! -f \"" + destPath + "\" ]; then\n");
					bfw.write("echo "+srcPath+";");
					// The whole CutyCapt command line is passed to ./cmdtimeout as one quoted
					// argument, followed by 20.
					bfw.write("./cmdtimeout \"./CutyCapt --url="
							+srcPath+
							" --out="
									+ destPath + 
							" --max-wait=10000 "+
							"--min-width=1024 " +
							"--java=off "+
							"--javascript=on " +
							"--js-can-open-windows=off "+
							"--js-can-access-clipboard=off\" 20 ; \n");
					bfw.write("fi\n\n");
				}
			}
			bfw.close();
		}
	}
}
