/*
 * Records, for one ranked document, how many annotators chose each of six labels. From these
 * counts it derives the total number of votes, the largest single count and the majority label.
 * Setters can change any count after construction. The derived getters recompute from the current
 * fields on each call, so they always match the latest values.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import java.util.Arrays;

public class MTurkAnnotation {

	private int rank;
	private String ref;
	private int cant_view;
	private int undecidable;
	private int someone_else;
	private int person_a;
	private int person_b;
	private int empty;
	
	/**
	 * Names the six labels whose vote counts are the fields above, in the same order as those
	 * fields.
	 */
	public static enum Label {
		cant_view, undecidable, someone_else, person_a, person_b, empty,
	}
	
	public MTurkAnnotation(int rank, String ref, int cant_view, int undecidable, int someone_else, int person_a, int person_b, int empty) {
		super();
		this.rank = rank;
		this.ref = ref;
		this.cant_view = cant_view;
		this.undecidable = undecidable;
		this.someone_else = someone_else;
		this.person_a = person_a;
		this.person_b = person_b;
		this.empty = empty;
	}
	
	
	/**
	 * @return the number of annotation
	 */
	public int getNumAnnotations () {
		// Sums all six counts, which gives the number of annotators who judged this document.
		return  this.person_a + this.person_b + this.someone_else + this.undecidable + this.cant_view + this.empty;
	}
	
	/**
	 * @return the highest vote count among all labels
	 */
	public int getMaxValue() {
		
		// Sorts a local copy of the six counts ascending, so index 5 holds the largest and the
		// fields stay unchanged.
		int [] values = {this.person_a, this.person_b, this.someone_else, this.undecidable, this.cant_view, this.empty};
		Arrays.sort(values);
		int maxValue = values[5];
		return maxValue;
	}
	
	
	/**
	 * @return the rank
	 */
	public int getRank() {
		return rank;
	}


	/**
	 * @return the ref
	 */
	public String getRef() {
		return ref;
	}


	/**
	 * @return the label with more votes
	 */
	public Label getClassWithMostVotes() {
		// Scans the labels in order, keeping the label with a strictly larger count and clearing
		// the result when a later count equals the current maximum. Null is returned only when the
		// top count is shared or every count is zero. For example, counts 0,0,0,3,2,0 give
		// person_a, because the leading zeros first clear the result and then 3 replaces it.
		// Counts with person_a 2 and person_b 2 give null.
		Label mostVotes = null;
		int maxValue = 0;

		Label [] labels = {Label.cant_view, Label.undecidable, Label.someone_else, Label.person_a, Label.person_b, Label.empty};
		int [] values = {this.cant_view, this.undecidable, this.someone_else, this.person_a, this.person_b, this.empty};

		for (int i = 0; i < values.length; i++) {
			if (values[i] > maxValue) {
				maxValue = values[i];
				mostVotes = labels[i];
			} else if (values[i] == maxValue) {
				mostVotes = null;
			}
		}

		return mostVotes;
	}


	/**
	 * @return the cant_view
	 */
	public int getCant_view() {
		return cant_view;
	}


	/**
	 * @return the undecidable
	 */
	public int getUndecidable() {
		return undecidable;
	}


	/**
	 * @return the someone_else
	 */
	public int getSomeone_else() {
		return someone_else;
	}


	/**
	 * @return the person_a
	 */
	public int getPerson_a() {
		return person_a;
	}


	/**
	 * @return the person_b
	 */
	public int getPerson_b() {
		return person_b;
	}


	/**
	 * @return the empty
	 */
	public int getEmpty() {
		return empty;
	}


	/**
	 * @param rank the rank to set
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}


	/**
	 * @param ref the ref to set
	 */
	public void setRef(String ref) {
		this.ref = ref;
	}


	/**
	 * @param cantView the cant_view to set
	 */
	public void setCant_view(int cantView) {
		this.cant_view = cantView;
	}


	/**
	 * @param undecidable the undecidable to set
	 */
	public void setUndecidable(int undecidable) {
		this.undecidable = undecidable;
	}


	/**
	 * @param someoneElse the someone_else to set
	 */
	public void setSomeone_else(int someoneElse) {
		this.someone_else = someoneElse;
	}


	/**
	 * @param personA the person_a to set
	 */
	public void setPerson_a(int personA) {
		this.person_a = personA;
	}


	/**
	 * @param personB the person_b to set
	 */
	public void setPerson_b(int personB) {
		this.person_b = personB;
	}


	/**
	 * @param empty the empty to set
	 */
	public void setEmpty(int empty) {
		this.empty = empty;
	}

}
