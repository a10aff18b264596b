/*
 * One attribute extracted for a person: its type, its value and the rank of the document it was
 * found in.
 */
package es.belravel.nlp.weps.clustering;

public class Attribute {

	/**
	 * The WePS attribute-extraction types, named as they are written in the clustering files.
	 */
	public static enum Type {
		date_of_birth, birth_place, other_name, occupation, affiliation, work, award, education, major, degree, mentor, location, nationality, relatives, phone, fax, email, website;
	}

	private Type type;
	private String value;
	private int sourceRank;

	public Attribute(Type type, String value, int sourceRank) {
		this.type = type;
		this.value = value.trim();
		this.sourceRank = sourceRank;
	}

	public Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public int getSourceRank() {
		return sourceRank;
	}

}
