/*
 * Scores a system clustering against majority-vote annotations using extended BCubed precision and
 * recall, combined by an F-measure. Each document's gold class is the label with the most votes.
 * Two documents share a class (count 1) or not (count 0). Precision averages, for each element,
 * over the elements that share a system cluster with it. Recall averages over the elements that
 * share its class. With the weighted option on, each element counts in proportion to how strongly
 * its annotators agreed.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import es.belravel.nlp.weps.clustering.Clustering;

import java.util.HashSet;

public class ClusteringEvaluation {

	/**
	 * Gives a count of only 0 or 1, because each document has a single majority label; documents
	 * whose top count is tied (no majority label) share that lack of a label.
	 */
	private static int countSharedClasses(MTurkAnnotation el_a, MTurkAnnotation el_b) {

		MTurkAnnotation.Label label_a = el_a.getClassWithMostVotes();
		MTurkAnnotation.Label label_b = el_b.getClassWithMostVotes();

		int sharedClasses = 0;

		if (label_a == label_b)
			sharedClasses = 1;

		return sharedClasses;

	}

	/**
	 * For each element e, looks only at partners e' that appear together with e in at least one
	 * system cluster. Each such pair scores min(shared clusters, shared classes) / shared
	 * clusters.
	 */
	private static double extBCubedPrecision(HashSet<MTurkAnnotation> e_elements, HashSet<MTurkAnnotation> e_prime_elements, Clustering systemClustering, boolean weighted) {

		double sum_e_precision = 0D;
		double sum_e_weights = 0D;

		// for each element
		for (MTurkAnnotation e : e_elements) {

			double sum_multiplicity_precision = 0d;
			int num_e_prime_in_same_cluster = 0;
			// and each element which is in the same CLUSTER
			for (MTurkAnnotation e_prime : e_prime_elements) {

				int sharedClusters = systemClustering.countSharedClusters(e.getRank(), e_prime.getRank());
				if (sharedClusters > 0) {

					num_e_prime_in_same_cluster++;

					int sharedClasses = countSharedClasses(e, e_prime);
					// For example, 2 shared clusters and 1 shared class give min(2,1)/2 = 0.5,
					// while 1 shared cluster and 0 shared classes give 0.
					double multiplicity_precision = ((double) Math.min(sharedClusters, sharedClasses)) / sharedClusters;
					sum_multiplicity_precision += multiplicity_precision;

				}

			}

			double avg_multiplicity_precision = sum_multiplicity_precision / num_e_prime_in_same_cluster;

			double e_weight = 1.0D;
			if (weighted) {
				// The weight is the share of votes held by the winning label, for example 3 of 5
				// votes gives 0.6.
				e_weight = (double) e.getMaxValue() / (double) e.getNumAnnotations();
			}

			sum_e_precision += avg_multiplicity_precision * e_weight;
			sum_e_weights += e_weight;

		}

		// The result is the weighted mean of the per-element averages. With the weighted option
		// off, it is the plain mean over e_elements.
		double avg_e_precision = sum_e_precision / sum_e_weights;

		return avg_e_precision;

	}

	/**
	 * Mirrors the precision calculation, but the partners are the elements that share the majority
	 * class with e. Each pair is divided by shared classes, so a partner missing from e's clusters
	 * contributes 0.
	 */
	private static double extBCubedRecall(HashSet<MTurkAnnotation> e_elements, HashSet<MTurkAnnotation> e_prime_elements, Clustering systemClustering, boolean weighted) {

		double sum_e_recall = 0;
		double sum_e_weights = 0;
		
		// for each element
		for (MTurkAnnotation e : e_elements) {

			double sum_multiplicity_recall = 0d;
			int num_e_prime_in_same_class = 0;
			// and each element which is in the same CLASS
			for (MTurkAnnotation e_prime : e_prime_elements) {

				int sharedClasses = countSharedClasses(e, e_prime);
				int sharedClusters = systemClustering.countSharedClusters(e.getRank(), e_prime.getRank());

				if (sharedClasses > 0) {
					num_e_prime_in_same_class++;

					double multiplicity_recall = ((double) Math.min(sharedClusters, sharedClasses)) / sharedClasses;
					sum_multiplicity_recall += multiplicity_recall;
				}

			}

			double avg_multiplicity_recall = sum_multiplicity_recall / num_e_prime_in_same_class;

			double e_weight = 1.0D;
			if (weighted) {
				e_weight = (double) e.getMaxValue() / (double) e.getNumAnnotations();
			}

			sum_e_recall += avg_multiplicity_recall * e_weight;
			sum_e_weights += e_weight;

		}

		double avg_e_recall = sum_e_recall / sum_e_weights;

		return avg_e_recall;

	}

	/**
	 * Computes a weighted harmonic mean, in which alpha is the weight on precision. For example,
	 * P=0.8, R=0.4 and alpha=0.5 give 1/(0.625+1.25) ≈ 0.533.
	 */
	private static double fmeasure(double P, double R, double alpha) {
		
		double fmeasure = 1 / ((alpha * 1 / P) + ((1 - alpha) * 1 / R));
		
		return fmeasure;
	}

	/**
	 * Computes precision and recall with the same element sets and weighting, then combines them
	 * with alpha 0.5, which weighs precision and recall equally.
	 */
	public static ClusteringEvaluationResult evaluate(String query, Clustering systemClustering, HashSet<MTurkAnnotation> e_elements, HashSet<MTurkAnnotation> e_prime_elements, boolean weighted) {

		double precision = extBCubedPrecision(e_elements, e_prime_elements, systemClustering, weighted);
		double recall = extBCubedRecall(e_elements, e_prime_elements, systemClustering, weighted);
		double fmeasure = fmeasure(precision, recall, 0.5D);

		ClusteringEvaluationResult evalResult = new ClusteringEvaluationResult(query, precision, recall, fmeasure);
		return evalResult;
	}

}
