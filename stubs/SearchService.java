/*
 * STAND-IN for the web search service that YahooSearch talks to, which can't be had here.
 * Start: java stubs/SearchService.java <documents.tsv> <port>
 * It loads a tab-separated list of pages (url, title, text), one per line, and answers
 * GET /search?query=...&start=...&count=... by matching the query against them: every quoted
 * phrase and bare word must occur in the title or text (case-insensitive), and a
 * ( A OR B ... ) group needs one of its members. Results keep the list's order; a result's rank
 * is its 1-based position among all matches, and its snippet is the text around the first match.
 * The answer has YahooSearch's results format: <results query="..."> then one
 * <doc rank="N" title="..." url="..."><snippet>...</snippet></doc> per line, then </results>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchService {

	private static final Pattern TOKEN = Pattern.compile("\"[^\"]*\"|[()]|[^\\s()\"]+");

	private static List<String[]> pages = new ArrayList<String[]>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			String[] data = line.split("\t", 3);
			if (data.length == 3)
				pages.add(data);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[1])), 0);
		server.createContext("/search", SearchService::answer);
		server.start();
		System.out.println("Search service with " + pages.size() + " pages on port " + args[1]);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String param : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = param.split("=", 2);
			if (kv.length == 2)
				params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String query = params.getOrDefault("query", "");
		int start = Integer.parseInt(params.getOrDefault("start", "0"));
		int count = Integer.parseInt(params.getOrDefault("count", "10"));

		// Each inner list is one condition: a single term, or the members of an OR group.
		List<List<String>> conditions = new ArrayList<List<String>>();
		List<String> group = null;
		Matcher m = TOKEN.matcher(query);
		while (m.find()) {
			String token = m.group();
			if (token.equals("(")) {
				group = new ArrayList<String>();
			} else if (token.equals(")")) {
				if (group != null && !group.isEmpty())
					conditions.add(group);
				group = null;
			} else if (!(group != null && token.equals("OR"))) {
				String term = token.replace("\"", "").replaceAll("\\s+", " ").trim().toLowerCase();
				if (term.isEmpty())
					continue;
				if (group != null)
					group.add(term);
				else
					conditions.add(List.of(term));
			}
		}

		StringBuilder out = new StringBuilder("<results query=\"" + escape(query) + "\">\n");
		int rank = 0;
		for (String[] page : pages) {
			String title = page[1].replaceAll("\\s+", " ").trim();
			String text = page[2].replaceAll("\\s+", " ").trim();
			String haystack = (title + " " + text).toLowerCase();
			int firstMatch = -1;
			boolean matches = !conditions.isEmpty();
			for (List<String> condition : conditions) {
				boolean found = false;
				for (String term : condition) {
					if (haystack.contains(term)) {
						found = true;
						int pos = text.toLowerCase().indexOf(term);
						if (pos >= 0 && (firstMatch < 0 || pos < firstMatch))
							firstMatch = pos;
					}
				}
				matches &= found;
			}
			if (!matches)
				continue;
			rank++;
			if (rank <= start || rank > start + count)
				continue;
			int from = Math.max(0, firstMatch - 60);
			String snippet = text.substring(from, Math.min(text.length(), from + 160));
			out.append("<doc rank=\"" + rank + "\" title=\"" + escape(title) + "\" url=\"" + escape(page[0].trim()) + "\"><snippet>" + escape(snippet)
					+ "</snippet></doc>\n");
		}
		out.append("</results>\n");

		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

}
