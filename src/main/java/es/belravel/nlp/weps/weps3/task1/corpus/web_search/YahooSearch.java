/*
 * Client of the web search service. The service's address is the system property search.url
 * (default http://localhost:8089/search); it is asked GET ?query=&start=&count= and answers in
 * the results format that saveResultsMetadata writes:
 * <results query="..."> then one <doc rank="N" title="..." url="..."><snippet>...</snippet></doc>
 * per line, values XML-escaped, then </results>.
 */
package es.belravel.nlp.weps.weps3.task1.corpus.web_search;

import es.belravel.nlp.weps.Utilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class YahooSearch {

	private static final Pattern queryPatt = Pattern.compile("<results query=\"(.*?)\">");
	private static final Pattern docPatt = Pattern.compile("(?m)<doc rank=\"([0-9]+)\" title=\"(.*?)\" url=\"(.+?)\">\\s*?(<snippet>(.*?)</snippet>)?\\s*?</doc>");

	private String searchUrl = System.getProperty("search.url", "http://localhost:8089/search");

	/**
	 * Asks the service for count results from offset start; the query is sent as typed.
	 */
	public OnlineSearchResults standardSearch(String query, int start, int count) throws IOException {
		URL url = new URL(searchUrl + "?query=" + URLEncoder.encode(query, "UTF-8") + "&start=" + start + "&count=" + count);
		return parseResults(IOUtils.toString(url, "UTF-8"));
	}

	/**
	 * Writes the query and its first maxNumResults documents, one doc element per line.
	 */
	public static void saveResultsMetadata(String query, int maxNumResults, OnlineSearchResults results, File file) throws IOException {
		StringBuffer xml = new StringBuffer("<results query=\"" + escape(query) + "\">\n");
		int n = 0;
		for (OnlineDocument doc : results.getDocuments()) {
			if (n++ == maxNumResults)
				break;
			xml.append("<doc rank=\"" + doc.getRank() + "\" title=\"" + escape(doc.getTitle()) + "\" url=\"" + escape(doc.getUrl()) + "\"><snippet>" + escape(doc.getSnippet()) + "</snippet></doc>\n");
		}
		xml.append("</results>\n");
		Utilities.saveToFile(xml.toString(), file);
	}

	public static OnlineSearchResults loadResultsMetadata(File file) throws IOException {
		return parseResults(FileUtils.readFileToString(file, "UTF-8"));
	}

	/**
	 * Keeps each value on one line, as the readers' patterns need.
	 */
	private static String escape(String value) {
		return StringEscapeUtils.escapeXml(value == null ? "" : value.replaceAll("\\s+", " ").trim());
	}

	private static OnlineSearchResults parseResults(String xml) {
		Matcher queryMatcher = queryPatt.matcher(xml);
		OnlineSearchResults results = new OnlineSearchResults(queryMatcher.find() ? StringEscapeUtils.unescapeXml(queryMatcher.group(1)) : "");
		Matcher docMatcher = docPatt.matcher(xml);
		while (docMatcher.find()) {
			String snippet = docMatcher.group(5) == null ? "" : StringEscapeUtils.unescapeXml(docMatcher.group(5));
			results.getDocuments().add(new OnlineDocument(Integer.parseInt(docMatcher.group(1)), StringEscapeUtils.unescapeXml(docMatcher.group(2)), snippet, StringEscapeUtils.unescapeXml(docMatcher.group(3))));
		}
		return results;
	}

}
