/*
 * Draws random person names from gazetteer files and runs console sessions in which each name is
 * searched on the web and a person at the keyboard picks reference documents from the results.
 * Census names are sampled in proportion to their listed frequencies through expanded arrays.
 * Wikipedia and conference names are drawn uniformly from line lists. Each source is loaded lazily
 * on its first request. main picks one session method by flag; each one draws names, skips any
 * already in the shared excludeNames set, searches through YahooSearch, prompts on standard input,
 * and writes an .xml results file, plus for the Wikipedia and census sessions a .ref file
 * describing the two chosen documents.
 */
package es.belravel.nlp.weps.weps3.task1.corpus;

import es.belravel.nlp.weps.Utilities;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.OnlineDocument;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.OnlineSearchResults;
import es.belravel.nlp.weps.weps3.task1.corpus.web_search.YahooSearch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class PersonNameGenerator {

	/**
	 * Used only by processProfesionalNames to word its prompt: the "census_" prefix is removed, so
	 * census_realtor is shown as "realtor".
	 */
	public static enum NameType {
		census, wikipedia, census_attorney, census_realtor, census_executive;
	}

	/**
	 * Shared by the getRandom* methods; each session method creates its own separate Random for
	 * choosing result ranks.
	 */
	private Random random = new Random();

	/**
	 * Each path is built in the constructor as gazetteersDir plus a fixed file name; no file is
	 * opened until its names are first requested, except the one read into excludeNames.
	 */
	private String wikipediaNamesPath;
	private String censusFirstMalePath;
	private String censusFirstFemalePath;
	private String censusLastPath;
	private String excludeNamesPath;
	private String conferencePersonNamesPath;
	/**
	 * Name to frequency maps, filled by loadCensusNamesMap; the female first-name map is merged
	 * into the male one.
	 */
	private HashMap<String, Integer> censusLast2freq;
	private HashMap<String, Integer> censusFirst2freq;
	/**
	 * Expanded sampling arrays: each name appears as many times as its frequency, so a uniform
	 * index draw is frequency-weighted.
	 */
	private String[] censusLast;
	private String[] censusFirst;
	private ArrayList<String> wikipediaPersonNames;
	private ArrayList<String> conferencePersonNames;
	/**
	 * Lowercased names the sessions must not draw again; compared against name.toLowerCase() and
	 * extended in memory whenever the Wikipedia or census session saves a name.
	 */
	public HashSet<String> excludeNames;

	/**
	 * Only excludeNames is read here, from the file at excludeNamesPath, so a missing file
	 * raises IOException at construction while the other files fail only when first sampled.
	 */
	public PersonNameGenerator(File gazetteersDir) throws IOException {
		this.wikipediaNamesPath = gazetteersDir
				+ "/nonFictionalDbpediaPersonNames.txt";
		this.censusFirstMalePath = gazetteersDir + "/dist.male.first";
		this.censusFirstFemalePath = gazetteersDir + "/dist.female.first";
		this.censusLastPath = gazetteersDir + "/dist.all.last";
		this.conferencePersonNamesPath = gazetteersDir + "/conferenceNames.lst";
		this.excludeNamesPath = gazetteersDir + "/namesAlreadyIncluded.lst";
		this.excludeNames = loadStringSet(excludeNamesPath, true);
	}

	/**
	 * On failure the stack trace is printed and the list stays null, so the next
	 * getRandomWikipediaName call fails with NullPointerException at size().
	 */
	private void loadWikipediaNames() {
		try {
			this.wikipediaPersonNames = loadStringList(this.wikipediaNamesPath,
					true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A name present in both first-name files keeps the female frequency, since putAll overwrites
	 * the male entry. Frequencies are summed as ints; a total beyond int range turns negative, and
	 * the array allocation throws, which the catch only prints, leaving the arrays null.
	 */
	private void loadCensusNames() {
		try {
			this.censusLast2freq = loadCensusNamesMap(this.censusLastPath);
			this.censusFirst2freq = loadCensusNamesMap(this.censusFirstMalePath);
			this.censusFirst2freq.putAll(loadCensusNamesMap(this.censusFirstFemalePath));
			int totalLast = 0;
			for (Integer f : this.censusLast2freq.values())
				totalLast += f;
			// Example: with smith=3 and lee=2 the array has length 5, and nextInt(5) returns smith
			// with probability 3/5.
			this.censusLast = new String[totalLast];
			int totalFirst = 0;
			for (Integer f : this.censusFirst2freq.values())
				totalFirst += f;
			this.censusFirst = new String[totalFirst];

			// each name is repeated as many times as its frequency, so that
			// uniform sampling over the array follows the name distribution
			int i = 0;
			// HashMap iteration order is arbitrary, but it does not matter because sampling only
			// uses how often each name occurs.
			for (String n : this.censusLast2freq.keySet()) {
				int freq = this.censusLast2freq.get(n);
				for (int f = 0; f < freq; f++) {
					this.censusLast[i] = n;
					i++;
				}
			}

			i = 0;
			for (String n : this.censusFirst2freq.keySet()) {
				int freq = this.censusFirst2freq.get(n);
				for (int f = 0; f < freq; f++) {
					this.censusFirst[i] = n;
					i++;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one entry per line, trimmed and optionally lowercased. Blank lines become empty
	 * strings, and duplicates are kept, so a name listed twice is drawn twice as often.
	 */
	public static ArrayList<String> loadStringList(String list_path,
			boolean tolowercase) throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		BufferedReader bfr = new BufferedReader(new FileReader(list_path));
		String line;
		while ((line = bfr.readLine()) != null) {
			line = line.trim();
			if (tolowercase)
				line = line.toLowerCase();
			list.add(line);
		}
		bfr.close();
		return list;
	}

	/**
	 * Same reading as loadStringList, but duplicates collapse into one entry.
	 */
	public static HashSet<String> loadStringSet(String list_path,
			boolean tolowercase) throws IOException {
		HashSet<String> list = new HashSet<String>();
		BufferedReader bfr = new BufferedReader(new FileReader(list_path));
		String line;
		while ((line = bfr.readLine()) != null) {
			line = line.trim();
			if (tolowercase)
				line = line.toLowerCase();
			list.add(line);
		}
		bfr.close();
		return list;
	}

	/**
	 * Each line is split on whitespace. The first token is the name, and the second has every dot
	 * removed before parsing, so a line "SMITH 1.006 …" gives frequency 1006. A line with fewer
	 * than two tokens or a non-numeric count throws an unchecked exception past this catch. A
	 * later duplicate name overwrites the earlier one. A missing file yields an empty map, which
	 * makes later sampling fail because the arrays have length 0.
	 */
	public static HashMap<String, Integer> loadCensusNamesMap(
			String censusFilePath) {
		HashMap<String, Integer> name2freq = new HashMap<String, Integer>();
		try {
			BufferedReader bfr = new BufferedReader(new FileReader(
					censusFilePath));
			String line;
			while ((line = bfr.readLine()) != null) {
				String data[] = line.split("\\s+");
				String name = data[0];
				Integer freq = Integer.parseInt(data[1].replaceAll("\\.", ""));
				name2freq.put(name, freq);
			}
			bfr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return name2freq;
	}

	/**
	 * Loads on first use; an empty list makes nextInt(0) throw IllegalArgumentException.
	 */
	public String getRandomWikipediaName() {
		if (wikipediaPersonNames == null)
			loadWikipediaNames();
		int randInt = random.nextInt(wikipediaPersonNames.size());
		String wikiPerName = wikipediaPersonNames.get(randInt);
		return wikiPerName;
	}

	/**
	 * Same lazy pattern as getRandomWikipediaName, over the conference list, which is lowercased
	 * at load.
	 */
	public String getRandomConferenceName() {
		if (conferencePersonNames == null)
			loadConferenceNames();
		int randInt = random.nextInt(conferencePersonNames.size());
		String name = conferencePersonNames.get(randInt);
		return name;
	}

	private void loadConferenceNames() {
		try {
			this.conferencePersonNames = loadStringList(
					this.conferencePersonNamesPath, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * First and last names are drawn independently, each weighted by its own frequency, and joined
	 * with one space.
	 */
	public String getRandomCensusName() {
		if (censusFirst == null || censusLast == null)
			loadCensusNames();
		String firstName = censusFirst[random.nextInt(censusFirst.length)];
		String lastName = censusLast[random.nextInt(censusLast.length)];
		String name = firstName + " " + lastName;
		return name;
	}

	public String getRandomLastName() {
		if (censusLast == null)
			loadCensusNames();
		String lastName = censusLast[random.nextInt(censusLast.length)];
		return lastName;
	}

	public String getRandomFirstName() {
		if (censusLast == null)
			loadCensusNames();
		String firstName = censusFirst[random.nextInt(censusFirst.length)];
		return firstName;
	}

	/**
	 * Runs 50 rounds. Each round draws a weighted last name, searches it together with fixed
	 * real-estate trigger words, lets the user accept one of the top five hits, asks for that
	 * person's full name, and re-searches the quoted full name. The round is kept only if the
	 * accepted URL reappears and the search returned at least maxNumResults documents; a second
	 * document is then chosen and the files are written under data/. A skipped round still counts
	 * toward the 50.
	 */
	private static void processProfesionalNames(
			PersonNameGenerator namesGenerator, YahooSearch yahooSearch,
			int maxNumResults, NameType nameType) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		Random random = new Random();
		for (int i = 0; i < 50; i++) {
			// get a random last name
			String lastName = namesGenerator.getRandomLastName();
			System.out.println("\n(" + (i + 1) + ") " + "lastName: "
					+ lastName + "\n");
			// search for the last name plus the trigger words, and select the
			// first reference document
			String triggerWords = "(\"realtor\" OR \"estate agent\" OR \"land broker\" OR \"real estate agent\")";
			String query = lastName + " " + triggerWords;
			OnlineSearchResults refDoc_searchResults = yahooSearch
					.standardSearch(query, 0, 5);
			OnlineDocument referenceDoc = null;
			HashSet<Integer> viewed = new HashSet<Integer>();
			// Shows the five candidate ranks in random order without repetition, and stops after
			// five rejections or one acceptance. This assumes the first search returned at least
			// five documents.
			while (viewed.size() < 5) {
				int nextDocRank = -1;
				// Rejection sampling: keeps drawing until it gets a rank that has not been
				// rejected yet.
				while (nextDocRank == -1 || viewed.contains(nextDocRank))
					nextDocRank = random.nextInt(5);
				OnlineDocument doc = refDoc_searchResults.getDocuments().get(
						nextDocRank);
				System.out.println("Rank:    " + doc.getRank());
				System.out.println("Title:   " + doc.getTitle());
				System.out.println("Snippet: " + doc.getSnippet());
				System.out.println("URL:     " + doc.getUrl());
				String isValidDoc = "";
				// Repeats the prompt until the answer is exactly "yes" or "no".
				while (!isValidDoc.matches("yes|no")) {
					System.out.print(">> Is this a document about an "
							+ nameType.toString().replace("census_", "")
							+ "? (yes|no): ");
					try {
						isValidDoc = br.readLine();
					} catch (IOException ioe) {
						System.out.println("IO error trying to read your answer!");
						System.exit(1);
					}
				}
				System.out.println("");
				if (isValidDoc.equals("yes")) {
					referenceDoc = doc;
					break;
				} else {
					viewed.add(nextDocRank);
				}
			}

			if (referenceDoc != null) {
				// get full name for the selected doc
				System.out.print(">> Write the full name associated to the selected doc.: ");
				String fullName = "";

				try {
					fullName = br.readLine();
				} catch (IOException ioe) {
					System.out.println("IO error trying to read your answer!");
					System.exit(1);
				}

				// search the quoted full name and check that the reference
				// document appears in the top N
				String quotedFullName = "\"" + fullName + "\"";
				OnlineSearchResults fullName_searchResults = yahooSearch
						.standardSearch(quotedFullName, 0, maxNumResults);

				// iterate over the results and check if the reference document
				// is there
				boolean refDocInFullResults = false;

				// Matches on exact URL equality and swaps in the document from the full-name
				// results, so the saved rank refers to that list.
				for (OnlineDocument doc : fullName_searchResults.getDocuments()) {
					if (doc.getUrl().equals(referenceDoc.getUrl())) {
						refDocInFullResults = true;
						referenceDoc = doc;
						break;
					}
				}

				if (!refDocInFullResults) {
					System.out.println("* No reference document in the top "
							+ maxNumResults
							+ " full name search results, starting from scratch...");
					continue;
				} else {
					if (fullName_searchResults.getDocuments().size() < maxNumResults) {
						System.out
								.println("* Less than "
										+ maxNumResults
										+ " results for the full name search, starting from scratch...");
						continue;
					}

					System.out
							.print(">> Choose a URL at random from the top 200 results from (5) which\n"
									+ "   A) has at least one sentence of text about the person\n"
									+ "      (or where the person's name is contained within at least one sentence), and\n"
									+ "   B) is not about the same person as the URL chosen in (3)\n");

					OnlineDocument secondReferenceDoc = null;
					HashSet<Integer> viewedDocs = new HashSet<Integer>();
					// Answers other than "yes" and "abort" mark the rank as seen so it is not
					// offered again; "abort", or every rank seen, leaves the loop with no second
					// document, and nothing is saved.
					while (secondReferenceDoc == null && viewedDocs.size() < fullName_searchResults.getDocuments().size()) {
						int nextDocRank = -1;
						while (nextDocRank == -1
								|| viewedDocs.contains(nextDocRank))
							nextDocRank = random.nextInt(fullName_searchResults
									.getDocuments().size());
						OnlineDocument doc = fullName_searchResults
								.getDocuments().get(nextDocRank);

						System.out.println("Rank:    " + doc.getRank());
						System.out.println("Title:   " + doc.getTitle());
						System.out.println("Snippet: " + doc.getSnippet());
						System.out.println("URL:     " + doc.getUrl());

						// ask the user if this is an appropriate reference doc
						System.out
								.print(">> Is this a good reference document? (yes|no|abort): ");

						String isValidDoc = "";
						try {
							isValidDoc = br.readLine();
						} catch (IOException ioe) {
							System.out
									.println("IO error trying to read your answer!");
							System.exit(1);
						}

						if (isValidDoc.equals("yes")) {
							secondReferenceDoc = doc;
						} else if (isValidDoc.equals("abort")) {
							secondReferenceDoc = null;
							break;
						}

						viewedDocs.add(nextDocRank);

					}
					// The file stem comes from the typed name, lowercased, trimmed and with spaces
					// turned into underscores, so "Jane Doe" gives data/jane_doe.xml and
					// data/jane_doe.ref.
					if (secondReferenceDoc != null) {
						// dump the search results into a .XML file
						File outFile = new File("data/"
								+ fullName.toLowerCase().trim()
										.replace(" ", "_") + ".xml");
						try {
							YahooSearch.saveResultsMetadata(fullName,
									maxNumResults, fullName_searchResults,
									outFile);

							// dump the reference document information into a .ref
							// file
							Utilities.saveToFile(
									"First reference doc:\n" + "Rank:    "
											+ referenceDoc.getRank() + "\n"
											+ "Title:   "
											+ referenceDoc.getTitle() + "\n"
											+ "Snippet: "
											+ referenceDoc.getSnippet() + "\n"
											+ "URL:     "
											+ referenceDoc.getUrl() + "\n"
											+ "\nSecond reference doc:\n"
											+ "Rank:    "
											+ secondReferenceDoc.getRank()
											+ "\n" + "Title:   "
											+ secondReferenceDoc.getTitle()
											+ "\n" + "Snippet: "
											+ secondReferenceDoc.getSnippet()
											+ "\n" + "URL:     "
											+ secondReferenceDoc.getUrl(),
									new File("data/"
											+ (fullName.toLowerCase().trim()
													.replace(" ", "_") + ".ref")));
							
							System.out.println("Saved full search results and reference doc. for "
									+ fullName + "\n");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			} else {
				System.out
						.println("* No reference document found in the top 5, starting from scratch...");
				continue;
			}
		}

		br.close();
	}

	/**
	 * Runs 500 rounds over Wikipedia page names. Each round cleans the name, skips names in
	 * excludeNames, searches the quoted name, and offers only the English Wikipedia hits as the
	 * first reference. It then takes a typed full name and requires the accepted URL to reappear
	 * among at least maxNumResults full-name results. A second document is chosen with optional
	 * "exclude:" filters, and the files are written to outputDir.
	 */
	private static void processWikipediaNames(PersonNameGenerator namesGenerator,
			YahooSearch yahooSearch, int maxNumResults, File outputDir) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		Random random = new Random();
		for (int i = 0; i < 500; i++) {
			// get the name corresponding to a random wikipedia page
			String name = namesGenerator.getRandomWikipediaName();
			// Cleanup example: "john_smith_(actor)" decodes unchanged, the underscores become
			// spaces, and the parenthesised part with its surrounding spaces is removed, leaving
			// "john smith".
			name = URLDecoder.decode(name).replace("\"", "");
			name = name.replace("_", " ");
			name = name.replaceAll(" *\\(.+?\\) *", "");

			System.out.println("\n(" + (i + 1) + ") " + "name: " + name
					+ "\n");

			// check that the name is not already in the testbed
			while (namesGenerator.excludeNames.contains(name.toLowerCase())) {
				System.out.println("Skipping name \""
						+ name + "\" (already in the testbed)");
				name = namesGenerator.getRandomWikipediaName();
				name = URLDecoder.decode(name).replace("\"", "").replace("_", " ").replaceAll(" *\\(.+?\\) *", "");
			}

			// search for the quoted name
			String query = "\"" + name + "\"";
			OnlineSearchResults refDoc_searchResults = yahooSearch
					.standardSearch(query, 0, 50);
			OnlineDocument referenceDoc = null;

			// Keeps only hits whose URL contains en.wikipedia.org; with none, the prompt loop
			// below never runs and the round ends with no reference.
			ArrayList<OnlineDocument> wikipediaDocs = new ArrayList<OnlineDocument>();
			for (OnlineDocument doc : refDoc_searchResults.getDocuments()) {
				if (doc.getUrl().contains("en.wikipedia.org"))
					wikipediaDocs.add(doc);
			}

			HashSet<Integer> viewed = new HashSet<Integer>();
			// Stops when every Wikipedia hit has been rejected or one has been accepted.
			while (viewed.size() < wikipediaDocs.size()) {
				int nextDocRank = -1;
				while (nextDocRank == -1 || viewed.contains(nextDocRank))
					nextDocRank = random.nextInt(wikipediaDocs.size());
				OnlineDocument doc = wikipediaDocs.get(nextDocRank);
				System.out.println("Rank:    " + doc.getRank());
				System.out.println("Title:   " + doc.getTitle());
				System.out.println("Snippet: " + doc.getSnippet());
				System.out.println("URL:     " + doc.getUrl());
				String isValidDoc = "";
				while (!isValidDoc.matches("yes|no")) {
					System.out.print(">> Is this the Wikipedia reference document ? (yes|no): ");
					try {
						isValidDoc = br.readLine();
					} catch (IOException ioe) {
						System.out.println("IO error trying to read your answer!");
						System.exit(1);
					}
				}
				System.out.println("");
				if (isValidDoc.equals("yes")) {
					referenceDoc = doc;
					break;
				} else {
					viewed.add(nextDocRank);
				}
			}

			if (referenceDoc != null) {
				// get full name for the selected doc
				System.out.print(">> Write the full name associated to the selected doc.: ");
				String fullName = "";

				try {
					fullName = br.readLine();
				} catch (IOException ioe) {
					System.out.println("IO error trying to read your answer!");
					System.exit(1);
				}

				// search the quoted full name and check that the reference
				// document appears in the top N
				String quotedFullName = "\"" + fullName + "\"";
				OnlineSearchResults fullName_searchResults = yahooSearch
						.standardSearch(quotedFullName, 0, maxNumResults);

				// iterate over the results and check if the reference document
				// is there
				boolean refDocInFullResults = false;

				for (OnlineDocument doc : fullName_searchResults.getDocuments()) {
					if (doc.getUrl().equals(referenceDoc.getUrl())) {
						refDocInFullResults = true;
						referenceDoc = doc;
						break;
					}
				}

				if (!refDocInFullResults) {
					System.out.println("* No reference document in the top "
							+ maxNumResults
							+ " full name search results, starting from scratch...");
				} else {
					// Even when the reference URL was found, fewer than maxNumResults documents
					// ends the round, because the saved file must hold a full result list.
					if (fullName_searchResults.getDocuments().size() < maxNumResults) {
						System.out.println("* Less than " + maxNumResults
								+ " results for the full name search, starting from scratch...");
						continue;
					}
					System.out.print(">> Choose a URL at random from the top 200 results which\n"
									+ "   A) has at least one sentence of text about the person\n"
									+ "      (or where the person's name is contained within at least one sentence), and\n"
									+ "   B) is not about the same person as the Wikipedia reference page\n");

					OnlineDocument secondReferenceDoc = null;
					HashSet<Integer> viewedDocs = new HashSet<Integer>();
					// Filled from answers of the form "exclude:text"; any later candidate whose
					// lowercased title or snippet contains such text is marked seen and skipped
					// without a prompt.
					HashSet<String> excludeStrings = new HashSet<String>();
					// Ends too once every document has been seen, e.g. when an empty "exclude:"
					// filter skips them all.
					while (secondReferenceDoc == null && viewedDocs.size() < fullName_searchResults.getDocuments().size()) {
						int nextDocRank = -1;
						while (nextDocRank == -1
								|| viewedDocs.contains(nextDocRank))
							nextDocRank = random
									.nextInt(fullName_searchResults
											.getDocuments().size());
						OnlineDocument doc = fullName_searchResults
								.getDocuments().get(nextDocRank);

						// check exclude strings
						boolean skip = false;
						for (String ex : excludeStrings) {
							if (doc.getTitle().toLowerCase().contains(ex)
									|| doc.getSnippet().toLowerCase()
											.contains(ex)) {
								System.out.println("* Skipping doc "
										+ doc.getRank() + " because of \""
										+ ex + "\"");
								viewedDocs.add(nextDocRank);
								skip = true;
								break;
							}
						}
						if (skip)
							continue;

						System.out.println("\nRank:    " + doc.getRank());
						System.out.println("Title:   " + doc.getTitle());
						System.out.println("Snippet: " + doc.getSnippet());
						System.out.println("URL:     " + doc.getUrl());

						// ask the user if this is an appropriate reference doc
						System.out.print(">> Is this a good reference document? (yes|no|abort): ");

						String isValidDoc = "";
						try {
							isValidDoc = br.readLine();
						} catch (IOException ioe) {
							System.out.println("IO error trying to read your answer!");
							System.exit(1);
						}

						if (isValidDoc.equals("yes")) {
							secondReferenceDoc = doc;
						} else {
							if (isValidDoc.equals("abort")) {
								secondReferenceDoc = null;
								break;
							} else if (isValidDoc.startsWith("exclude:")) {
								// Every "exclude:" occurrence is removed but nothing is trimmed,
								// so "exclude: lawyer" stores " lawyer", including the leading
								// space.
								excludeStrings.add(isValidDoc.replace("exclude:","").toLowerCase());
							}
						}

						viewedDocs.add(nextDocRank);
					}
					// After both files are written, the typed name is added to excludeNames, so
					// later rounds in this run skip it.
					if (secondReferenceDoc != null) {
						// dump the search results into a .XML file
						File outFile = new File(outputDir, fullName
								.toLowerCase().trim().replace(" ", "_")
								+ ".xml");
						try {
							YahooSearch.saveResultsMetadata(fullName,
									maxNumResults, fullName_searchResults,
									outFile);

							// dump the reference document information into a .ref
							// file
							Utilities.saveToFile(
									"First reference doc:\n" + "Rank:    "
											+ referenceDoc.getRank() + "\n"
											+ "Title:   "
											+ referenceDoc.getTitle() + "\n"
											+ "Snippet: "
											+ referenceDoc.getSnippet() + "\n"
											+ "URL:     "
											+ referenceDoc.getUrl() + "\n"
											+ "\nSecond reference doc:\n"
											+ "Rank:    "
											+ secondReferenceDoc.getRank()
											+ "\n" + "Title:   "
											+ secondReferenceDoc.getTitle()
											+ "\n" + "Snippet: "
											+ secondReferenceDoc.getSnippet()
											+ "\n" + "URL:     "
											+ secondReferenceDoc.getUrl(),
									new File(outputDir + "/"
											+ fullName.toLowerCase().trim()
													.replace(" ", "_") + ".ref"));

							// add name to exclusion dictionary
							namesGenerator.excludeNames.add(fullName.toLowerCase());
							
							System.out.println("Saved full search results and reference doc. for " + fullName + "\n");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}
			} else {
				System.out	.println("* No reference document found, starting from scratch...");
			}
		}

		br.close();
	}

	/**
	 * Has no prompts. It draws conference names until 50 result files are saved, and each one
	 * needs at least maxNumResults search hits. A draw with too few hits is retried with a new
	 * name rather than counted.
	 */
	private static void processConferenceNames(
			PersonNameGenerator namesGenerator, YahooSearch yahooSearch,
			int maxNumResults, File outputDir) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		Random random = new Random();
		int namesCounter = 0;
		
		while (namesCounter < 50) {
			// get a random conference person name
			String name = namesGenerator.getRandomConferenceName();

			// check that the name is not already in the testbed
			while (namesGenerator.excludeNames.contains(name.toLowerCase())) {
				System.out.println("Skipping name \""+ name + "\" (already in the testbed)");
				name = namesGenerator.getRandomConferenceName();
			}
			
			name = URLDecoder.decode(name).replace("\"", "");
			name = name.replace("_", " ");
			name = name.replaceAll(" *\\(.+?\\) *", "");

			System.out.println("Name: " + name + "\n");

			// search for the quoted name
			String query = "\"" + name + "\"";
			OnlineSearchResults fullName_searchResults = yahooSearch.standardSearch(query, 0, maxNumResults);
			
			if (fullName_searchResults.getDocuments().size() < maxNumResults) {
				System.out.println("* Less than " + maxNumResults
						+ " results for the full name search, starting from scratch...");
				continue;
			}
			else {
				try {
					File outFile = new File(outputDir, name
							.toLowerCase().trim().replace(" ", "_")
							+ ".xml");
					YahooSearch.saveResultsMetadata(name,
							maxNumResults, fullName_searchResults,
							outFile);
					// Incremented only after a successful save, so an IOException or a short
					// result list does not count toward the 50; a saved name is not drawn again.
					namesCounter++;
					namesGenerator.excludeNames.add(name.toLowerCase());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	

		}

		br.close();
	}	
	
	/**
	 * Runs 500 rounds over frequency-weighted census names. A name must first yield at least
	 * maxNumResults hits. The user then picks a first reference from all those hits, where "abort"
	 * drops the name, and a second one with the same "exclude:" filtering as the Wikipedia
	 * session. Files are named from the drawn name, not a typed one.
	 */
	private static void processCensusNames(PersonNameGenerator namesGenerator,
			YahooSearch yahooSearch, int maxNumResults, File outputDir) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		Random random = new Random();
		for (int i = 0; i < 500; i++) {
			// get a random census name
			String name = namesGenerator.getRandomCensusName();
			
			// check that the name is not already in the testbed
			while (namesGenerator.excludeNames.contains(name.toLowerCase())) {
				System.out.println("Skipping name \""
						+ name + "\" (already in the testbed)");
				name = namesGenerator.getRandomCensusName();
			}
			
			// The same cleanup as the Wikipedia session; with the name drawn before this step it
			// runs after the exclusion check, not before it.
			name = URLDecoder.decode(name).replace("\"", "");
			name = name.replace("_", " ");
			name = name.replaceAll(" *\\(.+?\\) *", "");

			System.out.println("\n(" + (i + 1) + ") " + "name: " + name
					+ "\n");

			// search for the quoted name
			String query = "\"" + name + "\"";
			OnlineSearchResults fullName_searchResults = yahooSearch
					.standardSearch(query, 0, maxNumResults);

			if (fullName_searchResults.getDocuments().size() < maxNumResults) {
				System.out.println("* Less than " + maxNumResults
						+ " results for the full name search, starting from scratch...");
				continue;
			}
			
			OnlineDocument referenceDoc = null;
			HashSet<Integer> viewed = new HashSet<Integer>();
			// Offers every hit in random order without repetition; rejecting them all leaves
			// referenceDoc null, and the round is skipped.
			while (viewed.size() < fullName_searchResults.getDocuments().size()) {
				int nextDocRank = -1;
				while (nextDocRank == -1 || viewed.contains(nextDocRank))
					nextDocRank = random.nextInt(fullName_searchResults.getDocuments().size());
				OnlineDocument doc = fullName_searchResults.getDocuments().get(nextDocRank);
				System.out.println("Rank:    " + doc.getRank());
				System.out.println("Title:   " + doc.getTitle());
				System.out.println("Snippet: " + doc.getSnippet());
				System.out.println("URL:     " + doc.getUrl());
				String isValidDoc = "";
				// Unlike the Wikipedia session, "abort" is accepted here and ends the search for a
				// first reference immediately.
				while (!isValidDoc.matches("yes|no|abort")) {
					System.out.print(">> Is this a good reference document ? (yes|no|abort): ");
					try {
						isValidDoc = br.readLine();
					} catch (IOException ioe) {
						System.out.println("IO error trying to read your answer!");
						System.exit(1);
					}
				}
				System.out.println("");
				if (isValidDoc.equals("yes")) {
					referenceDoc = doc;
					break;
				} else {
					if(isValidDoc.equals("abort")) {
						referenceDoc = null;
						break;
					}
					viewed.add(nextDocRank);
				}
			}

			if (referenceDoc != null) {
				// Choose a second reference document which has at least one
				// sentence of text about the person (or where the person's
				// name is contained within at least one sentence), and which
				// is not about the same person as the previous reference
				// page
				System.out.print(">> Choose a second reference document which\n"
						+ "   A) has at least one sentence of text about the person\n"
						+ "      (or where the person's name is contained within at least one sentence), and\n"
						+ "   B) is not about the same person as the previous reference page\n");

				OnlineDocument secondReferenceDoc = null;
				HashSet<Integer> viewedDocs = new HashSet<Integer>();
				HashSet<String> excludeStrings = new HashSet<String>();
				// "no" and any unrecognised answer only mark the rank as seen; "abort", or every
				// rank seen, exits with no second document, so neither file is written.
				while (secondReferenceDoc == null && viewedDocs.size() < fullName_searchResults.getDocuments().size()) {
					int nextDocRank = -1;
					while (nextDocRank == -1
							|| viewedDocs.contains(nextDocRank))
						nextDocRank = random
								.nextInt(fullName_searchResults
										.getDocuments().size());
					OnlineDocument doc = fullName_searchResults
							.getDocuments().get(nextDocRank);

					// check exclude strings
					boolean skip = false;
					for (String ex : excludeStrings) {
						if (doc.getTitle().toLowerCase().contains(ex)
								|| doc.getSnippet().toLowerCase()
										.contains(ex)) {
							System.out.println("* Skipping doc "
									+ doc.getRank() + " because of \""
									+ ex + "\"");
							viewedDocs.add(nextDocRank);
							skip = true;
							break;
						}
					}
					if (skip)
						continue;

					System.out.println("\nRank:    " + doc.getRank());
					System.out.println("Title:   " + doc.getTitle());
					System.out.println("Snippet: " + doc.getSnippet());
					System.out.println("URL:     " + doc.getUrl());

					// ask the user if this is an appropriate reference doc
					System.out.print(">> Is this a good reference document? (yes|no|abort): ");

					String isValidDoc = "";
					try {
						isValidDoc = br.readLine();
					} catch (IOException ioe) {
						System.out.println("IO error trying to read your answer!");
						System.exit(1);
					}

					if (isValidDoc.equals("yes")) {
						secondReferenceDoc = doc;
					} else {
						if (isValidDoc.equals("abort")) {
							secondReferenceDoc = null;
							break;
						} else if (isValidDoc.startsWith("exclude:")) {
							excludeStrings.add(isValidDoc.replace("exclude:","").toLowerCase());
						}
					}

					viewedDocs.add(nextDocRank);
				}
				if (secondReferenceDoc != null) {
					// dump the search results into a .XML file
					File outFile = new File(outputDir, name
							.toLowerCase().trim().replace(" ", "_")
							+ ".xml");
					try {
						YahooSearch.saveResultsMetadata(name,
								maxNumResults, fullName_searchResults,
								outFile);

						// dump the reference document information into a .ref
						// file
						Utilities.saveToFile(
								"First reference doc:\n" + "Rank:    "
										+ referenceDoc.getRank() + "\n"
										+ "Title:   "
										+ referenceDoc.getTitle() + "\n"
										+ "Snippet: "
										+ referenceDoc.getSnippet() + "\n"
										+ "URL:     "
										+ referenceDoc.getUrl() + "\n"
										+ "\nSecond reference doc:\n"
										+ "Rank:    "
										+ secondReferenceDoc.getRank()
										+ "\n" + "Title:   "
										+ secondReferenceDoc.getTitle()
										+ "\n" + "Snippet: "
										+ secondReferenceDoc.getSnippet()
										+ "\n" + "URL:     "
										+ secondReferenceDoc.getUrl(),
								new File(outputDir + "/"
										+ name.toLowerCase().trim()
												.replace(" ", "_") + ".ref"));

						// add name to exclusion dictionary
						namesGenerator.excludeNames.add(name.toLowerCase());
						
						System.out.println("Saved full search results and reference doc. for " + name + "\n");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				System.out
						.println("* No reference document found, starting from scratch...");
				continue;
			}
		}

		br.close();
	}

	/**
	 * Requires exactly three arguments and otherwise prints usage and exits with status 0.
	 * maxNumResults is both the result count passed to each search and the minimum hit count a
	 * name needs. An unrecognised flag builds the generator (reading excludeNames) and then does
	 * nothing more.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length != 3) {
			System.out.println("USAGE: java PersonNameGenerator [gazetteersDir] [outputDir] [-wikipedia|-census|-conference|-realtor]\n");
			System.exit(0);
		}
					
		YahooSearch yahooSearch = new YahooSearch();
		int maxNumResults = 200;

		File gazetteersDir = new File(args[0]); 
		File outputDir = new File(args[1]);
		PersonNameGenerator namesGenerator = new PersonNameGenerator(gazetteersDir);
		
		if(args[2].equals("-wikipedia"))
			processWikipediaNames(namesGenerator, yahooSearch, maxNumResults, outputDir);
		else if(args[2].equals("-census"))
			processCensusNames(namesGenerator, yahooSearch, maxNumResults, outputDir);
		else if(args[2].equals("-conference"))
			processConferenceNames(namesGenerator, yahooSearch, maxNumResults, outputDir);
		else if(args[2].equals("-realtor"))
			processProfesionalNames(namesGenerator, yahooSearch, maxNumResults, NameType.census_realtor);
	}
}
