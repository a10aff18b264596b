/*
 * A clustering of the search results for one person name, read from its XML file:
 * <clustering searchString="NAME"><entity id="1"><documents><doc rank="3" />...</documents>
 * <attributes><attr type="occupation" source="3">value</attr>...</attributes></entity>...
 * </clustering>. The attributes block is optional. A rank may stand in several entities.
 */
package es.belravel.nlp.weps.clustering;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Clustering {

	private String searchString;
	private ArrayList<Cluster> clusters = new ArrayList<Cluster>();

	/**
	 * A file that can't be read or parsed, or that names an unknown attribute type, ends in a
	 * RuntimeException that gives the file's path.
	 */
	public Clustering(File file) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			this.searchString = root.getAttribute("searchString");
			NodeList entities = root.getElementsByTagName("entity");
			for (int i = 0; i < entities.getLength(); i++) {
				Element entity = (Element) entities.item(i);
				Cluster cluster = new Cluster();
				NodeList docs = entity.getElementsByTagName("doc");
				for (int j = 0; j < docs.getLength(); j++)
					cluster.addRank(Integer.parseInt(((Element) docs.item(j)).getAttribute("rank").trim()));
				NodeList attrs = entity.getElementsByTagName("attr");
				for (int j = 0; j < attrs.getLength(); j++) {
					Element attr = (Element) attrs.item(j);
					Attribute.Type type = Attribute.Type.valueOf(attr.getAttribute("type").trim());
					cluster.addAttribute(new Attribute(type, attr.getTextContent(), Integer.parseInt(attr.getAttribute("source").trim())));
				}
				clusters.add(cluster);
			}
		} catch (Exception e) {
			throw new RuntimeException("Can't read the clustering file " + file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
	}

	public String getSearchString() {
		return searchString;
	}

	public ArrayList<Cluster> getClusters() {
		return clusters;
	}

	public int size() {
		return clusters.size();
	}

	public boolean contains(int rank) {
		for (Cluster cluster : clusters)
			if (cluster.contains(rank))
				return true;
		return false;
	}

	public HashSet<Integer> getRanks() {
		HashSet<Integer> ranks = new HashSet<Integer>();
		for (Cluster cluster : clusters)
			ranks.addAll(cluster.getRanks());
		return ranks;
	}

	public HashSet<Attribute> getAttributes() {
		HashSet<Attribute> attributes = new HashSet<Attribute>();
		for (Cluster cluster : clusters)
			attributes.addAll(cluster.getAttributes());
		return attributes;
	}

	public int numAttributes() {
		int num = 0;
		for (Cluster cluster : clusters)
			num += cluster.getAttributes().size();
		return num;
	}

	/**
	 * One line with each cluster's ranks in braces, e.g. "{1,2} {3}".
	 */
	public String getPartitionString() {
		StringBuffer str = new StringBuffer();
		for (Cluster cluster : clusters) {
			if (str.length() > 0)
				str.append(" ");
			StringBuffer ranks = new StringBuffer();
			for (Integer rank : cluster.getRanks())
				ranks.append(ranks.length() > 0 ? "," : "").append(rank);
			str.append("{").append(ranks).append("}");
		}
		return str.toString();
	}

	/**
	 * One line with each attribute as type="value"(sourceRank), e.g. occupation="writer"(3).
	 */
	public String getAttributesString() {
		StringBuffer str = new StringBuffer();
		for (Cluster cluster : clusters) {
			for (Attribute attr : cluster.getAttributes()) {
				if (str.length() > 0)
					str.append(" ");
				str.append(attr.getType() + "=\"" + attr.getValue() + "\"(" + attr.getSourceRank() + ")");
			}
		}
		return str.toString();
	}

	/**
	 * Number of clusters that hold both ranks.
	 */
	public int countSharedClusters(int rankA, int rankB) {
		int shared = 0;
		for (Cluster cluster : clusters)
			if (cluster.contains(rankA) && cluster.contains(rankB))
				shared++;
		return shared;
	}

	/**
	 * Each gold rank missing from the clustering is reported on standard error and added as a
	 * cluster of its own.
	 */
	public void checkConsistency(Set<Integer> goldRanks) {
		for (Integer rank : goldRanks) {
			if (!contains(rank)) {
				System.err.println("The clustering of \"" + searchString + "\" does not contain document " + rank + ": added as a cluster of its own");
				Cluster cluster = new Cluster();
				cluster.addRank(rank);
				clusters.add(cluster);
			}
		}
	}

}
