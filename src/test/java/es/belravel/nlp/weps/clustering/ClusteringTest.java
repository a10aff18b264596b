/*
 * Checks that Clustering parses the XML that FixedClusterSizeBaseline produces, counts the
 * clusters two ranks share, adds missing gold ranks as clusters of their own and reports an
 * unknown attribute type. Each test writes its XML to a fresh file under the JUnit temporary
 * folder and parses it through write, so parsing goes through the same File path as for real
 * clustering files.
 */
package es.belravel.nlp.weps.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.belravel.nlp.weps.Utilities;
import es.belravel.nlp.weps.weps3.task1.baselines.FixedClusterSizeBaseline;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClusteringTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Clustering reads only from a File, so the XML is saved first; TemporaryFolder deletes the
	 * file after each test.
	 */
	private Clustering write(String xml) throws Exception {
		File file = tmp.newFile();
		Utilities.saveToFile(xml, file);
		return new Clustering(file);
	}

	@Test
	public void readsTheFixedSizeBaseline() throws Exception {
		// The ranks are given out of order (5, 1, 3) with a cluster size of 2; the assertions
		// expect them sorted and cut into "{1,3} {5}", and the search string upper-cased with a
		// space in place of the underscore.
		String xml = FixedClusterSizeBaseline.getBaselineClustering("john_smith", new HashSet<Integer>(Arrays.asList(5, 1, 3)), 2);
		Clustering clustering = write(xml);

		assertEquals("JOHN SMITH", clustering.getSearchString());
		assertEquals("{1,3} {5}", clustering.getPartitionString());
		// Each cluster is expected to carry one attribute of every type, so the total is twice the
		// enum size; per lastRanks, the first one is sourced from its cluster's last rank.
		assertEquals(2 * Attribute.Type.values().length, clustering.numAttributes());
		int[] lastRanks = { 3, 5 };
		for (int i = 0; i < 2; i++) {
			Cluster cluster = clustering.getClusters().get(i);
			assertEquals(Attribute.Type.values().length, cluster.getAttributes().size());
			Attribute first = cluster.getAttributes().get(0);
			assertEquals(Attribute.Type.date_of_birth, first.getType());
			assertEquals("asdf", first.getValue());
			assertEquals(lastRanks[i], first.getSourceRank());
		}
	}

	@Test
	public void countsOverlapsAndAddsMissingGoldRanks() throws Exception {
		Clustering clustering = write("<clustering searchString=\"x\"><entity id=\"1\"><documents><doc rank=\"1\" /><doc rank=\"2\" /></documents></entity>"
				+ "<entity id=\"2\"><documents><doc rank=\"2\" /><doc rank=\"3\" /></documents></entity>"
				+ "<entity id=\"3\"><documents><doc rank=\"1\" /><doc rank=\"2\" /><doc rank=\"3\" /></documents></entity></clustering>");
		// Ranks 1 and 2 share entities 1 and 3, while 1 and 3 share only entity 3; pairing a rank
		// with itself counts every cluster that holds it (2 is in all three); rank 4 is not in any
		// cluster yet.
		assertEquals(2, clustering.countSharedClusters(1, 2));
		assertEquals(1, clustering.countSharedClusters(1, 3));
		assertEquals(3, clustering.countSharedClusters(2, 2));
		assertEquals(0, clustering.countSharedClusters(1, 4));

		// Rank 4 is missing, so a warning goes to standard error and {4} is appended as a fourth
		// cluster that holds 4 alone.
		clustering.checkConsistency(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)));
		assertEquals(4, clustering.size());
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)), clustering.getRanks());
		assertEquals(1, clustering.countSharedClusters(4, 4));
		assertEquals(0, clustering.countSharedClusters(1, 4));
	}

	@Test
	public void unknownAttributeTypeNamesTheFile() throws Exception {
		// A named file keeps the path in the message predictable; shoe_size makes
		// Attribute.Type.valueOf throw, and the constructor's message carries both the path and
		// that exception's message, which names the bad constant.
		File file = tmp.newFile("bad.xml");
		Utilities.saveToFile("<clustering searchString=\"x\"><entity id=\"1\"><documents><doc rank=\"1\" /></documents>"
				+ "<attributes><attr type=\"shoe_size\" source=\"1\">42</attr></attributes></entity></clustering>", file);
		try {
			new Clustering(file);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(file.getAbsolutePath()) && e.getMessage().contains("shoe_size"));
		}
	}

}
