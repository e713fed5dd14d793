/*
 * Runs PageRank over an Nx edge file and writes the resulting ranks as Nx to the chosen output.
 * main builds its options on top of the library's standard set, checks them, and calls
 * run(CommandLine). That method turns the options into a resettable file input and an output
 * callback, then passes them to run(iterator, ...). There the PageRank object does the work and
 * the elapsed time is logged.
 */
package org.pelsarix.idrank;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.pelsarix.idrank.pagerank.PageRank;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.util.CallbackNxOutputStream;
import org.semanticweb.yars.util.ResetableIterator;

public class RankGraph {
	/**
	 * Defaults used when "-l" and "-f" are not given.
	 */
	public static final int ITERATIONS = 10;
	public static final float DAMPING = 0.15f;
	
	private static final Logger _log = Logger.getLogger(RankGraph.class.getSimpleName());

	public static void main(String[] args) {
		Options options = org.semanticweb.yars.nx.cli.Main.getStandardOptions();

		Option iterationsO = new Option("l", "number of iterations for PageRank calculation (default " + ITERATIONS + ").");
		iterationsO.setArgs(1);
		options.addOption(iterationsO);
		
		Option dampO = new Option("f", "damping factor for PageRank (default " + DAMPING + ").");
		dampO.setArgs(1);
		options.addOption(dampO);
		
		CommandLineParser parser = new BasicParser();
		HelpFormatter formatter = new HelpFormatter();
		CommandLine cmd = null;

		try {
			// With the stop-at-non-option flag set, parsing stops at the first argument that is
			// not an option instead of failing on it.
			cmd = parser.parse(options, args, true);

			if (cmd.hasOption("h") || cmd.hasOption("help")) {
				formatter.printHelp(80, " ", "Ranking for nx files\n", options, "\nFeedback and comments are welcome", true);
				return;
			} 
			
			// The input must be a named file because run opens it by path as a
			// PageRank.ResetableNxInput. A missing -i, or "-", prints the help and returns
			// normally.
			if (!cmd.hasOption("i") || cmd.getOptionValue("i").equals("-")) {
				formatter.printHelp(80, " ", "Cannot use standard-in for input at the moment... need to specify a file... sorry!\n", options, "", true);
				return;
			}
			
			run(cmd);			
		} catch (ParseException e) {
			// Usage errors, a missing file and bad numbers print help and exit with -1. Nx parse
			// and I/O errors below print their stack trace and exit with -1.
			formatter.printHelp(80, " ", "ERROR: " + e.getMessage() + "\n", options, "\nError occured! Please see the error message above", true);
			System.exit(-1);
		} catch (FileNotFoundException e) {
			formatter.printHelp(80, " ", "ERROR: " + e.getMessage() + "\n", options, "\nError occured! Please see the error message above", true);
			System.exit(-1);
		} catch (NumberFormatException e) {
			formatter.printHelp(80, " ", "ERROR: " + e.getMessage() + "\n", options, "\nError occured! Please see the error message above", true);
			System.exit(-1);
		} catch (org.semanticweb.yars.nx.parser.ParseException e) {
			_log.info(e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Iterations and damping fall back to the class defaults. A non-numeric -l or -f throws
	 * NumberFormatException, which main reports together with the help text.
	 */
	private static void run(CommandLine cmd) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		int iterations = ITERATIONS;
		if (cmd.hasOption("l"))
			iterations = Integer.parseInt(cmd.getOptionValue("l"));
		
		float damping = DAMPING;
		if (cmd.hasOption("f"))
			damping = Float.parseFloat(cmd.getOptionValue("f"));
		
		// Whether -igz is present is passed through to the input reader.
		PageRank.ResetableNxInput iter = new PageRank.ResetableNxInput(cmd.getOptionValue("i"), cmd.hasOption("igz"));
		OutputStream os = org.semanticweb.yars.nx.cli.Main
				.getMainOutputStream(cmd);
		Callback c = new CallbackNxOutputStream(os);
		run(iter, iterations, damping, c);
		// The input and the output are closed only after all ranks have been written through the
		// callback.
		iter.close();
		os.close();
	}
	
	/**
	 * The logged time covers both building the PageRank object and its process call, which writes
	 * its results through the callback.
	 */
	private static void run(ResetableIterator<Node[]> iter, int iterations, float damping, Callback c) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		long time = System.currentTimeMillis();
		PageRank pr = new PageRank(iter, iterations, damping);
		pr.process(c);
		long time1 = System.currentTimeMillis();
		
		_log.info("Calculated pagerank: iters: " + iterations + " damping: " + damping + " time elapsed: " + (time1 - time) + " ms.");
	}
}
