/*
 * Ranks the identifiers of an Nx file with IdentifierRank and writes the result as Nx. It uses a
 * rank file and an optional redirect file. main checks the options and calls run(CommandLine),
 * which opens the main input and the -ra rank input as NxParsers. It then loads every redirect
 * into a Redirects map and hands everything to run(iterators, ...). That method sets the -p and -u
 * flags on IdentifierRank before calling process, then logs the elapsed time; all streams are
 * closed afterwards.
 */
package org.pelsarix.idrank;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.pelsarix.idrank.identifiers.IdentifierRank;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.util.CallbackNxOutputStream;

public class RankIdentifiers {
	
	private static final Logger _log = Logger.getLogger(RankIdentifiers.class.getSimpleName());

	public static void main(String[] args) {
		Options options = org.semanticweb.yars.nx.cli.Main.getStandardOptions();
		// Besides the standard options, -r names the redirect file and -ra names the rank file.
		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "r", "redirects");
		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "ra", "ranks");
		
		Option pldO = new Option("p", "use pay-level domain as granularity");
		pldO.setArgs(0);
		options.addOption(pldO);
		
		Option urisO = new Option("u", "only rank uris (no bnodes or literals)");
		urisO.setArgs(0);
		options.addOption(urisO);
		
		CommandLineParser parser = new BasicParser();
		HelpFormatter formatter = new HelpFormatter();
		CommandLine cmd = null;

		try {
			// Parsing stops at the first argument that is not an option instead of failing on it.
			cmd = parser.parse(options, args, true);

			if (cmd.hasOption("h") || cmd.hasOption("help")) {
				formatter.printHelp(80, " ", "Ranking for nx files\n", options, "\nFeedback and comments are welcome", true);
				return;
			} 
			
			// A missing -i, or "-", prints the help and returns without processing.
			if (!cmd.hasOption("i") || cmd.getOptionValue("i").equals("-")) {
				formatter.printHelp(80, " ", "Cannot use standard-in for input at the moment... need to specify a file... sorry!\n", options, "", true);
				return;
			}
			
			run(cmd);			
		} catch (ParseException e) {
			// Usage errors exit with -1. Nx parse and I/O errors print their stack trace and exit
			// with -1.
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
	
	private static void run(CommandLine cmd) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		// -p and -u take no arguments; only their presence matters.
		boolean pld=false;
		if (cmd.hasOption("p")){
			pld=true;
		}
		
		boolean uris=false;
		if (cmd.hasOption("u"))
			uris=true;
		
		InputStream is = org.semanticweb.yars.nx.cli.Main
		.getMainInputStream(cmd);
		Iterator<Node[]> iter = new NxParser(is);
		
		InputStream rais = org.semanticweb.yars.nx.cli.Main
		.getInputStream(cmd, "ra");
		// The rank input is wrapped as a parser but not read here; IdentifierRank receives it
		// through its constructor.
		Iterator<Node[]> raiter = new NxParser(rais);
		
		// Without -r the Redirects map stays empty. Each redirect tuple adds its first node as key
		// and its second as value, both in string form. The whole file is read before ranking
		// starts.
		Redirects r = new Redirects();
		if( cmd.hasOption("r")){
			InputStream ris = org.semanticweb.yars.nx.cli.Main
					.getInputStream(cmd, "r");
			NxParser nxp = new NxParser(ris);
			while( nxp.hasNext() ){
				Node[] nx = nxp.next();
				r.put(nx[0].toString(), nx[1].toString());
			}
			ris.close();
		}
		
		OutputStream os = org.semanticweb.yars.nx.cli.Main
				.getMainOutputStream(cmd);
		Callback c = new CallbackNxOutputStream(os);
		
		run(iter, raiter, r, pld, uris, c);
		is.close();
		rais.close();
		os.close();
	}
	
	private static void run(Iterator<Node[]> in, Iterator<Node[]> ranks, Redirects r, boolean pld, boolean urisOnly, Callback c) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		long time = System.currentTimeMillis();
		// Both setters are called before process, so the flags apply to the entire pass over the
		// input.
		IdentifierRank idr = new IdentifierRank(r, ranks);
		idr.setPldGranularity(pld);
		idr.setUrisOnly(urisOnly);
		idr.process(in, c);
		long time1 = System.currentTimeMillis();
		_log.info("Calculated identifier ranks: time elapsed: " + (time1-time) + " ms.");
	}
}
