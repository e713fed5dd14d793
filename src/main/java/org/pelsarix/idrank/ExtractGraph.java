/*
 * Builds a sorted link graph from an RDF input in two passes over a temporary file. The
 * command-line run loads optional redirects, opens the main input and output, and calls the public
 * run. The public run has NamingAuthority write its statements gzipped to the temporary file, then
 * reads that file back through SortIterator and hands each sorted statement to the given callback.
 * Each pass logs its elapsed milliseconds.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.pelsarix.idrank.namingauthority.NamingAuthority;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.nx.sort.SortIterator;
import org.semanticweb.yars.util.CallbackNxOutputStream;

@SuppressWarnings("static-access")
public class ExtractGraph {

	/**
	 * Paths are relative to the working directory; run writes to "./tmpfile.nq.gz", overwriting
	 * any file already there.
	 */
	static String TMPNAME = "./tmpfile";

	static String TMPSUFFIX = ".nq.gz";

	static String TMPSORTEDSUFFIX = ".s.nq.gz";

	private final static Logger _log = Logger.getLogger(ExtractGraph.class
			.getSimpleName());

	public static void main(String[] args) {
		Options options = org.semanticweb.yars.nx.cli.Main
				.getStandardOptions();

		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "r",
				"redirects");

		Option pldO = new Option("p", "use pay-level domain as granularity");
		pldO.setArgs(0);
		options.addOption(pldO);

		Option tboxO = new Option("t", "consider T-Box (links to props/classes)");
		tboxO.setArgs(0);
		options.addOption(tboxO);

		CommandLineParser parser = new BasicParser();

		HelpFormatter formatter = new HelpFormatter();

		CommandLine cmd = null;
		try {
			cmd = parser.parse(options, args, true);
			if (cmd.hasOption("h") || cmd.hasOption("help")) {
				formatter.printHelp(80, " ", "Extract graph from nx files\n",
						options, "\nFeedback and comments are welcome", true);
				return;
			}

			run(cmd);
		} catch (ParseException e) {
			// Bad options, a missing file and an unparsable number all print the help with the
			// error message and exit with status -1.
			formatter.printHelp(
					80,
					" ",
					"ERROR: " + e.getMessage() + "\n",
					options, "\nError occured! Please see the error message above",
					true);
			System.exit(-1);
		} catch (FileNotFoundException e) {
			formatter.printHelp(
					80,
					" ",
					"ERROR: " + e.getMessage() + "\n",
					options, "\nError occured! Please see the error message above",
					true);
			System.exit(-1);
		} catch (NumberFormatException e) {
			formatter.printHelp(
					80,
					" ",
					"ERROR: " + e.getMessage() + "\n",
					options, "\nError occured! Please see the error message above",
					true);
			System.exit(-1);
		}

		catch (org.semanticweb.yars.nx.parser.ParseException e) {
			// NX syntax errors and other I/O failures skip the help text and only log or print the
			// stack trace before exiting.
			_log.info(e.getMessage());
			e.printStackTrace();
			System.exit(-1);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private static void run(CommandLine cmd)
			throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		// -t asks to keep T-Box links, so the public run receives its negation as skiptbox.
		boolean tbox = false;
		if (cmd.hasOption("t"))
			tbox = true;

		boolean pld = false;
		if (cmd.hasOption("p"))
			pld = true;

		String tmpname = TMPNAME + TMPSUFFIX;

		Redirects r = new Redirects();
		// Each redirects statement maps its first node's string to its second node's string; any
		// further nodes in the statement are ignored.
		if (cmd.hasOption("r")) {
			InputStream ris = org.semanticweb.yars.nx.cli.Main.getInputStream(
					cmd, "r");
			NxParser nxp = new NxParser(ris);
			while (nxp.hasNext()) {
				Node[] nx = nxp.next();
				r.put(nx[0].toString(), nx[1].toString());
			}
			ris.close();
		}

		InputStream is = org.semanticweb.yars.nx.cli.Main
				.getMainInputStream(cmd);
		Iterator<Node[]> iter = new NxParser(is);

		OutputStream os = org.semanticweb.yars.nx.cli.Main
				.getMainOutputStream(cmd);
		Callback c = new CallbackNxOutputStream(os);

		// Streams are closed only after run returns, since run reads iter to the end and writes
		// every sorted statement to c.
		run(iter, !tbox, pld, tmpname, r, c);

		is.close();
		os.close();
	}
	
	/**
	 * c receives only processStatement calls, never startDocument or endDocument, and the
	 * temporary file at tmpname is left on disk afterwards.
	 */
	public static void run(Iterator<Node[]> iter, boolean skiptbox, boolean pld, String tmpname, Redirects r, Callback c) throws org.semanticweb.yars.nx.parser.ParseException, IOException {
		long time = System.currentTimeMillis();

		NamingAuthority na = new NamingAuthority(r);
		
		OutputStream tmp = new GZIPOutputStream(new FileOutputStream(tmpname));
		Callback tmpc = new CallbackNxOutputStream(tmp);

		tmpc.startDocument();
		na.process(iter, tmpc, pld, skiptbox);
		tmpc.endDocument();

		// Closing finishes the gzip stream, which has to happen before the same file is reopened
		// for reading below.
		tmp.close();

		long time1 = System.currentTimeMillis();
		_log.info("Extracting links: time elapsed " + (time1 - time));

		InputStream tmpis = new GZIPInputStream(new FileInputStream(tmpname));
		Iterator<Node[]> tmpiter = new NxParser(tmpis);

		// With default SortArgs over the temporary file, c sees statements in SortIterator's
		// order, not in the order NamingAuthority wrote them.
		SortIterator.SortArgs sa = new SortIterator.SortArgs(tmpiter);

		SortIterator si = new SortIterator(sa);
		
		while (si.hasNext())
			c.processStatement(si.next());

		tmpis.close();

		long time2 = System.currentTimeMillis();
		_log.info("Sorting links: time elapsed " + (time2 - time1));
	}
}
