/*
 * Runs Task1SubmissionEvaluator's command line on hand-made gold vote files and system
 * clusterings, then compares the TSV files it writes character for character: one per system with
 * a row per query, and global_averages.tsv with a row per system.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import static org.junit.Assert.assertEquals;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Task1SubmissionEvaluatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scoresAllInOneAndOneInOneRuns() throws Exception {
		// setDefault changes the locale of the whole JVM; US makes the two-decimal numbers use a
		// point, as the expected strings need.
		Locale.setDefault(Locale.US);
		// rank, ref, cant_view, undecidable, someone_else, person_a, person_b, empty:
		// 1 and 2 are person a, 3 is person b, 4 is someone else (only in E')
		File gold = tmp.newFolder("gold");
		// Rank 2 has 4 votes for person_a against 1 for someone_else. The expected precision 0.42
		// equals the mean over ranks 1 to 3 of 2/4, 2/4 and 1/4, with rank 4 widening the cluster
		// but not scored itself; F = 2·0.42·1.00/1.42 ≈ 0.59.
		Utilities.saveToFile("1\tperson_a\t0\t0\t0\t1\t0\t0\n2\t-\t0\t0\t1\t4\t0\t0\n3\tperson_b\t0\t0\t0\t0\t5\t0\n4\t-\t0\t0\t5\t0\t0\t0\n",
				new File(gold, "John Smith.tsv"));
		File systems = tmp.newFolder("systems");
		Utilities.saveToFile("<clustering searchString=\"john_smith\"><entity id=\"1\"><documents><doc rank=\"1\" /><doc rank=\"2\" /><doc rank=\"3\" /><doc rank=\"4\" /></documents></entity></clustering>",
				new File(systems, "all_in_one/john_smith.xml"));
		// rank 4 is left out: checkConsistency adds it as a cluster of its own
		Utilities.saveToFile("<clustering searchString=\"john_smith\"><entity id=\"1\"><documents><doc rank=\"1\" /></documents></entity><entity id=\"2\"><documents><doc rank=\"2\" /></documents></entity>"
				+ "<entity id=\"3\"><documents><doc rank=\"3\" /></documents></entity></clustering>", new File(systems, "one_in_one/john_smith.xml"));
		// The gold file is named "John Smith.tsv" while the clustering is john_smith.xml; the
		// expected rows show the two matched under the query john_smith.
		File output = tmp.newFolder("output");

		Task1SubmissionEvaluator.main(new String[] { systems.getPath(), gold.getPath(), output.getPath() });

		assertEquals("query\tavg. BCubed precision\tavg. BCubed recall\tavg. F-measure\njohn_smith\t0.42\t1.00\t0.59\n",
				FileUtils.readFileToString(new File(output, "all_in_one.tsv"), "UTF-8"));
		// With each rank alone, precision is 1 and recall is (1/2 + 1/2 + 1)/3 = 0.67 over ranks 1
		// to 3, so F = 2·0.67/1.67 = 0.80; the comparison is exact, so one_in_one must be the
		// first row.
		assertEquals("System\tavg. BCubed precision\tavg. BCubed recall\tavg. F-measure\none_in_one\t1.00\t0.67\t0.80\nall_in_one\t0.42\t1.00\t0.59\n",
				FileUtils.readFileToString(new File(output, "global_averages.tsv"), "UTF-8"));
	}

	@Test
	public void aDocumentWithTiedVotesSharesAClassOnlyWithOthersWithoutMajority() throws Exception {
		Locale.setDefault(Locale.US);
		// 1 is person a; 2 has three votes for each person, so no majority label
		File gold = tmp.newFolder("gold");
		// With both ranks in one cluster and no shared class, each rank's precision is 1/2 and its
		// recall is 1, so F = 2·0.5/1.5 ≈ 0.67.
		Utilities.saveToFile("1\tperson_a\t0\t0\t0\t1\t0\t0\n2\t-\t0\t0\t0\t3\t3\t0\n", new File(gold, "john_smith.tsv"));
		File systems = tmp.newFolder("systems");
		Utilities.saveToFile("<clustering searchString=\"john_smith\"><entity id=\"1\"><documents><doc rank=\"1\" /><doc rank=\"2\" /></documents></entity></clustering>",
				new File(systems, "all_in_one/john_smith.xml"));
		File output = tmp.newFolder("output");

		Task1SubmissionEvaluator.main(new String[] { systems.getPath(), gold.getPath(), output.getPath() });

		assertEquals("query\tavg. BCubed precision\tavg. BCubed recall\tavg. F-measure\njohn_smith\t0.50\t1.00\t0.67\n",
				FileUtils.readFileToString(new File(output, "all_in_one.tsv"), "UTF-8"));
	}

}
