/*
 * Scores the per-query clustering output of several systems against crowd-annotated gold standards
 * and writes per-system and ranked overall score tables. main loads every .tsv file in the gold
 * standard directory into a map from normalized query name to a rank-to-annotation map.
 * evaluateSystems then builds two document sets for each query, E (at least MIN_VOTES for person_a
 * or person_b) and E' (E plus someone_else votes). It scores the matching XML clustering of each
 * system subdirectory with ClusteringEvaluation.evaluate. main finally writes one per-query BCubed
 * table per system and global_averages.tsv, ordered by decreasing macro-averaged F-measure.
 */
package es.belravel.nlp.weps.weps3.task1.evaluation;

import es.belravel.nlp.weps.clustering.Clustering;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Task1SubmissionEvaluator {

	/**
	 * Vote threshold used by isValidEElement and isValidEPrimeElement: a count of 3 or more for a
	 * label admits the document.
	 */
	private static final int MIN_VOTES = 3;

	/**
	 * Reads the annotations of one query from a tab-separated gold standard file, keyed by document rank.
	 * Documents whose reference is "person_a" or "person_b" get full votes for that person.
	 * @param goldStandardFile
	 * @return
	 * @throws IOException
	 */
	public static HashMap<Integer,MTurkAnnotation> loadGoldStandard( File goldStandardFile ) throws IOException {
		HashMap<Integer,MTurkAnnotation> doc2annotation = new HashMap<Integer,MTurkAnnotation>();
		BufferedReader bfr = new BufferedReader( new FileReader( goldStandardFile ));
		try {
			String line;
			while (( line = bfr.readLine() ) != null ){
				// Expects rank, reference label, then six vote counts in fixed column order; a line
				// with fewer than eight fields throws ArrayIndexOutOfBoundsException and a non-integer
				// count throws NumberFormatException.
				String[] data = line.trim().split("\t");
				int    rank          = Integer.valueOf( data[0] );
				String ref           =                  data[1];
				int    cant_view     = Integer.valueOf( data[2] );
				int    undecidable   = Integer.valueOf( data[3] );
				int    someone_else  = Integer.valueOf( data[4] );
				int    person_a      = Integer.valueOf( data[5] );
				int    person_b      = Integer.valueOf( data[6] );
				int    empty         = Integer.valueOf( data[7] );
				
				// Forcing 5 votes puts the document over MIN_VOTES whatever the crowd said, e.g. ref
				// "person_b" with person_b 1 becomes 5 and joins both E and E'.
				if ( ref.equals("person_a") ) {
					person_a = 5;
				} else if ( ref.equals("person_b") ) {
					person_b = 5;
				}

				MTurkAnnotation annotation = new MTurkAnnotation( rank, ref, cant_view, undecidable, someone_else, person_a, person_b, empty );
				// A repeated rank replaces the earlier line's annotation.
				doc2annotation.put( rank, annotation );
			}
		} finally {
			bfr.close();
		}
		return doc2annotation;
	}

	/**
	 * Returns system name to query to result; a system's inner map is created at its first query
	 * and reused for later queries, so it ends up holding one entry per gold standard query.
	 */
	private static HashMap<String, HashMap<String,ClusteringEvaluationResult>> evaluateSystems(
			File systemsDir,
			HashMap<String, HashMap<Integer, MTurkAnnotation>> query2goldst,
			boolean weighted)
	{
		HashMap<String, HashMap<String,ClusteringEvaluationResult>> system2name2result = new HashMap<String, HashMap<String,ClusteringEvaluationResult>>();
		// Only numbers the progress lines, starting at 1.
		int q = 0;
		System.out.println("#\tquery\t#documents_in_goldstd");
		for ( String query : query2goldst.keySet() ) {
			q++;
			HashMap<Integer, MTurkAnnotation> rank2annotation = query2goldst.get(query);

			HashSet<MTurkAnnotation> e_elements = new HashSet<MTurkAnnotation>();
			for ( Integer rank : rank2annotation.keySet() ) {
				MTurkAnnotation annotation = rank2annotation.get(rank); 
				if ( isValidEElement( annotation ))
					e_elements.add( annotation );
			}

			// Every document accepted for E also passes this wider test, so E is a subset of E'.
			HashSet<MTurkAnnotation> e_prime_elements = new HashSet<MTurkAnnotation>();
			for ( Integer rank : rank2annotation.keySet() ) {
				MTurkAnnotation annotation = rank2annotation.get(rank); 
				if ( isValidEPrimeElement( annotation ))
					e_prime_elements.add( annotation );
			}

			// test validity of solution reference
			assert( e_elements.size() > 0 );
			// Assertions run only with -ea; without it an empty set reaches getAvgAgreement, where
			// 0.0/0 yields NaN.
			assert( e_prime_elements.size() > 0 );

			double agreement_e = e_elements.size();
			double agreement_e_prime = e_prime_elements.size();

			double avg_e = getAvgAgreement( e_elements );
			double avg_e_prime = getAvgAgreement( e_prime_elements );

			System.out.println(q + "\t" + query + "\t" + rank2annotation.size());

			// Match system output
			File[] systemDirs = systemsDir.listFiles( dirFilter );
			// listFiles returns null when systemsDir is not a readable directory, which would
			// throw here; sorting by path fixes the order systems are processed in.
			Arrays.sort( systemDirs, pathComparator );

			for ( File systemDir : systemDirs ){
				String systemName = systemDir.getName();
				HashMap<String,ClusteringEvaluationResult> name2result;
				if ( system2name2result.containsKey( systemName ) )
					name2result = system2name2result.get( systemName );
				else {
					name2result = new HashMap<String, ClusteringEvaluationResult>();
				}
				// Lowercases and replaces spaces, e.g. "John Smith" gives "john_smith.xml"; the
				// keys built in main are already in this form, so this normally leaves them
				// unchanged.
				File systemClusteringFile = new File( systemDir, query.toLowerCase().replace(" ", "_") + ".xml" );

				if ( ! systemClusteringFile.exists() ) {
					System.err.println( "The system \"" + systemName + "\" output dir does not have a clustering file for \"" + query + "\"");
					// One missing file ends the whole run with status 0 before any result file is
					// written.
					System.exit(0);
				}

				Clustering systemClustering = new Clustering( systemClusteringFile );
				// Hands the gold standard ranks for this query to the clustering before it is
				// scored.
				systemClustering.checkConsistency( rank2annotation.keySet() );

				ClusteringEvaluationResult result = ClusteringEvaluation.evaluate( query, systemClustering, e_elements, e_prime_elements, weighted );
				name2result.put( query, result );
				system2name2result.put( systemName, name2result );
			}
		}
		return system2name2result;
	}

	/**
	 * Takes three or four arguments; a fourth argument other than exactly "-weighted" is silently
	 * ignored and unweighted scoring is used.
	 */
	public static void main(String[] args) throws IOException {
		if ( args.length < 3 || args.length > 4 ){
			System.out.println("USAGE: java Task1SubmissionEvaluator [systemsOutputDir] [goldStandardDir] [outputDir] -weighted");
			System.exit(0);
		}

		File systemsDir    = new File( args[0] );
		File goldStandardDir = new File( args[1] );
		File outputDir     = new File( args[2] );
		boolean weighted   = false;

		System.out.println("systemsOutputDir: " + systemsDir);
		System.out.println("goldStandardDir:  " + goldStandardDir);
		System.out.println("outputDir:        " + outputDir);
		
		if ( args.length >= 4 ){
			if ( args[3].equals("-weighted") ) {
				weighted = true;
				System.out.println("-weighted");
			}
		}

		System.out.println("Loading gold standard...");
		// Matching is case-insensitive via tsvFileFilter; listFiles returns null for a missing
		// directory, making the loop below throw.
		File[] goldStandardClusteringFiles = goldStandardDir.listFiles( tsvFileFilter );
		// All the references
		HashMap<String, HashMap<Integer,MTurkAnnotation>> query2goldst = new HashMap<String, HashMap<Integer,MTurkAnnotation>>();

		for ( File goldStandardClusteringFile : goldStandardClusteringFiles ){
			// Lowercasing first also strips an upper-case extension, e.g. "John Smith.TSV" becomes
			// "john_smith".
			String name = goldStandardClusteringFile.getName().toLowerCase().replace(' ', '_').replace(".tsv", "");
			HashMap<Integer, MTurkAnnotation> doc2annotation = loadGoldStandard(goldStandardClusteringFile);

			query2goldst.put( name, doc2annotation );
		}


		System.out.println("Evaluating systems...");
		HashMap<String,HashMap<String,ClusteringEvaluationResult>> system2name2result = evaluateSystems( systemsDir, query2goldst, weighted );


		System.out.println("Writing results...");
		HashSet<SystemAverageResults> macroAverages = new HashSet<SystemAverageResults>();

		for ( String system : system2name2result.keySet() ){
			HashMap<String,ClusteringEvaluationResult> name2result = system2name2result.get( system );
			double macro_aver_pre = 0;
			double macro_aver_rec = 0;
			double macro_aver_fme = 0;
			// Creates or overwrites "<system>.tsv" in outputDir, which must already exist.
			BufferedWriter detailed_out = new BufferedWriter( new FileWriter( new File(outputDir, system + ".tsv")));
			detailed_out.write("query\tavg. BCubed precision\tavg. BCubed recall\tavg. F-measure\n");
			for ( String query : name2result.keySet() ){
				ClusteringEvaluationResult result = name2result.get(query);
				double pre = result.getCl_pre();
				double rec = result.getCl_rec();
				double fme = result.getCl_fmeasure();
				// %.2f formats with the default locale, so the decimal separator depends on where
				// the program runs.
				String detailed_out_line = String.format("%s\t%.2f\t%.2f\t%.2f\n", query, pre, rec, fme);
				detailed_out.write( detailed_out_line );
				macro_aver_pre+=pre;
				macro_aver_rec+=rec;
				macro_aver_fme+=fme;
			}
			// Macro average: every query weighs the same, e.g. F of 0.8 and 0.6 gives 0.70; the
			// count equals the number of gold standard queries, since a system missing any query
			// ends the run earlier.
			macro_aver_pre /= name2result.size();
			macro_aver_rec /= name2result.size();
			macro_aver_fme /= name2result.size();
			
			macroAverages.add( new SystemAverageResults( system, macro_aver_pre, macro_aver_rec, macro_aver_fme ));
			
			detailed_out.close();
		}
		
		SystemAverageResults[] macroAveragesArray = new SystemAverageResults[ macroAverages.size() ];
		macroAverages.toArray( macroAveragesArray );
		// Systems with equal F-measure keep the arbitrary order produced by the HashSet.
		Arrays.sort( macroAveragesArray, systemsComparator );
		
		BufferedWriter ranking_out = new BufferedWriter( new FileWriter( new File( outputDir, "global_averages.tsv" )));
		ranking_out.write("System\tavg. BCubed precision\tavg. BCubed recall\tavg. F-measure\n");
		for ( SystemAverageResults res : macroAveragesArray ){
			String system = res.getSystemName();
			double aver_pre = res.getPre();
			double aver_rec = res.getRec();
			double aver_fme = res.getFme();
			String line = String.format("%s\t%.2f\t%.2f\t%.2f\n", system, aver_pre, aver_rec, aver_fme);
			ranking_out.write( line );
		}
		ranking_out.close();
	}

	/**
	 * Intended for sorting systems according to a decreasing global f-measure
	 */
	public static class SystemAverageResults {
		private String systemName;
		private double pre;
		private double rec;
		private double fme;
		public SystemAverageResults( String systemName, double pre, double rec, double fme ){
			this.systemName = systemName;
			this.pre        = pre;
			this.rec		= rec;
			this.fme		= fme;
		}
		
		public String getSystemName() {
			return systemName;
		}
		public double getPre() {
			return pre;
		}
		public double getRec() {
			return rec;
		}
		public double getFme() {
			return fme;
		}
	}
	


	/**
	 * Orders results alphabetically by query name.
	 */
	private static Comparator<ClusteringEvaluationResult> samplesComparator = new Comparator<ClusteringEvaluationResult>(){
		@Override
		public int compare(ClusteringEvaluationResult o1, ClusteringEvaluationResult o2) {
			return o1.getQuery().compareTo( o2.getQuery() );
		}
	};
	/**
	 * Sorts by descending F-measure; equal values, or a NaN on either side, compare as 0.
	 */
	private static Comparator<SystemAverageResults> systemsComparator = new Comparator<SystemAverageResults>(){
		@Override
		public int compare(SystemAverageResults o1, SystemAverageResults o2) {
			int res = 0;
			double f1 = o1.getFme();
			double f2 = o2.getFme();
			// negative results put the FIRST element BEFORE the SECOND one
			if ( f1 > f2 ) {
				res = -1;
			} else if ( f2 > f1 ) {
				res = 1;
			}
			return res;
		}
	};

	private static Comparator<File> pathComparator = new Comparator<File>(){
		public int compare(File o1, File o2) {
			return o1.getPath().compareTo( o2.getPath() );
		}
	};
	private static FileFilter dirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};
	/**
	 * Accepts names ending in ".tsv" in any letter case.
	 */
	public static FilenameFilter tsvFileFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith( ".tsv" );
		};
	};



	/**
	 * Mean over the set of getMaxValue divided by getNumAnnotations per document, e.g. ratios 4/5
	 * and 5/5 give 0.9; an empty set gives NaN.
	 */
	private static double getAvgAgreement(Set<MTurkAnnotation> annotationSet) {
		double sum_agreement = 0.0d;

		for ( MTurkAnnotation annotation : annotationSet ){
			int numAnnotations = annotation.getNumAnnotations();
			int maxValue = annotation.getMaxValue();

			double ratio = (double)maxValue/(double)numAnnotations;
			sum_agreement += ratio;
		}

		double agreement = sum_agreement/annotationSet.size();

		return agreement;
	}


	/**
	 * E membership: at least MIN_VOTES votes for person_a or for person_b.
	 */
	private static boolean isValidEElement(MTurkAnnotation annotation){
		boolean isValid = false;

		int person_a = annotation.getPerson_a();
		int person_b = annotation.getPerson_b();
		if ( person_a >= MIN_VOTES  || person_b >= MIN_VOTES ) isValid = true;

		return isValid;
	}

	/**
	 * E' membership: like E but also accepting MIN_VOTES votes for someone_else.
	 */
	private static boolean isValidEPrimeElement(MTurkAnnotation annotation) {
		boolean isValid = false;

		int person_a = annotation.getPerson_a();
		int person_b = annotation.getPerson_b();
		int someone_else = annotation.getSomeone_else();
		if ( person_a  >= MIN_VOTES ||  person_b  >= MIN_VOTES ||  someone_else >= MIN_VOTES ) isValid = true;

		return isValid;
	}
}
