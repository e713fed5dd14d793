/*
 * Ranks the triples of an Nx input with TripleRank, using a rank file and an optional redirect
 * file, and writes the result as Nx. main checks the options and calls run(CommandLine). That
 * method opens the main and -ra inputs as parsers, loads the redirects with progress logging, and
 * passes everything with the flags and tick interval to run(iterators, ...). There TripleRank is
 * configured, process is called, and the elapsed time is logged. The input and output streams are
 * closed only after processing returns.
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
import org.pelsarix.idrank.identifiers.TripleRank;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.util.CallbackNxOutputStream;

public class RankTriples {

	private static final Logger _log = Logger.getLogger(RankTriples.class.getSimpleName());
	
	public static void main(String[] args) {
		Options options = org.semanticweb.yars.nx.cli.Main.getStandardOptions();
		// -i is added again with a note that the input should be sorted. -r names the redirect
		// file and -ra the rank file.
		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "i", "(sorted)");
		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "r", "redirects");
		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "ra", "ranks");
		
		Option pldO = new Option("p", "use pay-level domain as granularity");
		pldO.setArgs(0);
		options.addOption(pldO);
		
		Option pcO = new Option("pc", "print original contexts to output");
		pcO.setArgs(0);
		options.addOption(pcO);
		
		// -pc and -uc are plain flags that are passed straight to TripleRank's setters.
		Option ucO = new Option("uc", "consider each pld level context only once in ranking");
		ucO.setArgs(0);
		options.addOption(ucO);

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
	
	private static void run( CommandLine cmd ) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		boolean pld=false;
		if (cmd.hasOption("p"))
			pld=true;
		
		boolean pc=false;
		if (cmd.hasOption("pc"))
			pc=true;
		
		boolean uc=false;
		if (cmd.hasOption("uc"))
			uc=true;
		
		InputStream is = org.semanticweb.yars.nx.cli.Main
			.getMainInputStream(cmd);
		Iterator<Node[]> iter = new NxParser(is);
		
		InputStream rais = org.semanticweb.yars.nx.cli.Main
		.getInputStream(cmd, "ra");
		Iterator<Node[]> raiter = new NxParser(rais);
		
		Redirects r = new Redirects();
		// ticks sets the progress interval. It is used both for the redirect log below and,
		// through setTicks, inside TripleRank.
		int ticks=org.semanticweb.yars.nx.cli.Main.getTicks(cmd);
		if( cmd.hasOption("r")){
			_log.info("Loading redirects ...");
			InputStream ris = org.semanticweb.yars.nx.cli.Main
					.getInputStream(cmd, "r");
			NxParser nxp = new NxParser(ris);
			int rc=0;
			while( nxp.hasNext() ){
				Node[] nx = nxp.next();
				rc++;
				// With ticks set to 100000, progress is logged after 100000, 200000 and so on
				// tuples.
				if (rc % ticks == 0)
					_log.info("...read " + rc + " input redirect tuples...");
				// Each tuple maps the string form of its first node to the string form of its
				// second.
				r.put(nx[0].toString(), nx[1].toString());
			}
			ris.close();
			_log.info("loaded "+r.size()+" redirects from "+rc+" raw tuples.");
		}
		
		OutputStream os = org.semanticweb.yars.nx.cli.Main
				.getMainOutputStream(cmd);
		Callback c = new CallbackNxOutputStream(os);
		
		// The redirects are fully loaded before ranking starts, and the streams are closed after
		// it returns.
		run(iter, raiter, r, pld, pc, uc, c, ticks);
		is.close();
		rais.close();
		os.close();
	}
	
	private static void run(Iterator<Node[]> in, Iterator<Node[]> ranks, Redirects r, boolean pld, boolean pc, boolean uc, Callback c, long ticks) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		long time = System.currentTimeMillis();
		TripleRank tr = new TripleRank(r, ranks);
		tr.setPldGranularity(pld);
		tr.setPrintContext(pc);
		tr.setUniqueContexts(uc);
		// All four setters run before process, so its single pass over the input uses these
		// settings.
		tr.setTicks(ticks);
		tr.process(in, c);
		long time1 = System.currentTimeMillis();
		_log.info("Calculated triple ranks: time elapsed: " + (time1-time) + " ms.");
	}
}
