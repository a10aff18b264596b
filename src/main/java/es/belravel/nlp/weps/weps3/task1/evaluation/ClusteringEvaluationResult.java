/*
 * Holds one query's clustering precision, recall and F-measure as a value that cannot change,
 * since it has only a constructor and getters.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

public class ClusteringEvaluationResult {

	private String query;
	private double cl_pre;
	private double cl_rec;
	private double cl_fmeasure;

	/**
	 * Stores the scores exactly as given. No range or consistency check is made between the
	 * F-measure and the other two.
	 */
	public ClusteringEvaluationResult(String query, double precision, double recall, double fmeasure) {
		this.query = query;
		this.cl_pre = precision;
		this.cl_rec = recall;
		this.cl_fmeasure = fmeasure;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * @return the cl_pre
	 */
	public double getCl_pre() {
		return cl_pre;
	}

	/**
	 * @return the cl_rec
	 */
	public double getCl_rec() {
		return cl_rec;
	}

	/**
	 * @return the cl_fmeasure
	 */
	public double getCl_fmeasure() {
		return cl_fmeasure;
	}

}
