/*
 * One entity of a clustering: the ranks of its documents and the attributes found for it.
 */
package es.belravel.nlp.weps.clustering;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class Cluster {

	private LinkedHashSet<Integer> ranks = new LinkedHashSet<Integer>();
	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	public void addRank(int rank) {
		ranks.add(rank);
	}

	public void addAttribute(Attribute attribute) {
		attributes.add(attribute);
	}

	public LinkedHashSet<Integer> getRanks() {
		return ranks;
	}

	public ArrayList<Attribute> getAttributes() {
		return attributes;
	}

	public boolean contains(int rank) {
		return ranks.contains(rank);
	}

}
