/*
 * Runs a three-step ranking pipeline over an RDF file from the command line. NamingAuthority first
 * extracts statements to a gzipped temporary file, and they are sorted into a second one. PageRank
 * then runs over the sorted file with the chosen iterations and damping and writes its ranks back
 * into the first temporary file. Finally IdentifierRank takes those ranks, re-reads the main input
 * and writes its results to the output. The -s option can stop after step one or two and send that
 * step's result to the output instead.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import org.pelsarix.idrank.identifiers.IdentifierRank;
import org.pelsarix.idrank.namingauthority.NamingAuthority;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.pelsarix.idrank.pagerank.PageRank;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.nx.sort.SortIterator;
import org.semanticweb.yars.util.CallbackNxOutputStream;

@SuppressWarnings("static-access")
public class MainOld {

	/**
	 * Temporary paths are fixed and relative to the working directory; the .nq.gz file holds first
	 * the extracted statements and later the PageRank output, while the .s.nq.gz file holds the
	 * sorted statements.
	 */
	static String TMPNAME = "./tmpfile";

	static String TMPSUFFIX = ".nq.gz";

	static String TMPSORTEDSUFFIX = ".s.nq.gz";

	/**
	 * These are the defaults for -l and -d; both options are parsed only after step one, so with
	 * -s 1 a malformed value is never read, and otherwise a NumberFormatException reaches main's
	 * handler.
	 */
	public final static int ITERATIONS = 10;

	public final static float DAMPING = 0.15f;

	private final static Logger _log = Logger.getLogger(MainOld.class
			.getSimpleName());

	public static void main(String[] args) {
		Options options = org.semanticweb.yars.nx.cli.Main
				.getStandardOptions();

		org.semanticweb.yars.nx.cli.Main.addInputOption(options, "r",
				"redirects");

		Option iterationsO = new Option("l",
				"number of iterations for PageRank calculation");
		iterationsO.setArgs(1);
		options.addOption(iterationsO);

		Option dampingO = new Option("d",
				"damping factor for PageRank calculation (default " + DAMPING + ")");
		dampingO.setArgs(1);
		options.addOption(dampingO);

		Option urisO = new Option("u", "only rank uris (no bnodes or literals)");
		urisO.setArgs(0);
		options.addOption(urisO);

		Option externalO = new Option("e", "only use rank external links");
		externalO.setArgs(0);
		options.addOption(externalO);

		Option pldO = new Option("p", "used pay-level domain as granularity");
		pldO.setArgs(0);
		options.addOption(pldO);

		Option tboxO = new Option("t", "remove T-Box statements - default on");
		tboxO.setArgs(0);
		options.addOption(tboxO);

		Option stepO = new Option("s",
				"steps: 1 naming authority, 2 page rank, 3 identifier rank (default)");
		stepO.setArgs(1);
		options.addOption(stepO);

		Option helpO = new Option("h", "print help");
		options.addOption(helpO);

		CommandLineParser parser = new BasicParser();

		HelpFormatter formatter = new HelpFormatter();

		CommandLine cmd = null;
		try {
			cmd = parser.parse(options, args, true);
			if (cmd.hasOption("h") || cmd.hasOption("help")) {
				formatter.printHelp(80, " ", "Ranking for nx files\n",
						options, "\nFeedback and comments are welcome", true);
				return;
			}

			// run opens the main input twice, once for the naming authority and again for
			// identifier rank, which a named file allows but standard in does not, so a missing -i
			// or "-" stops here.
			if (!cmd.hasOption("i") || cmd.getOptionValue("i").equals("-")) {
				formatter
						.printHelp(
								80,
								" ",
								"Cannot use standard-in for input at the moment... need to specify a file... sorry!\n",
								options, "", true);
				return;
			}

			run(cmd);
		} catch (ParseException e) {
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
		// -t sets the flag passed directly to NamingAuthority.process as its fourth argument; -p
		// is used both there and as identifier rank's granularity.
		boolean tbox = false;
		if (cmd.hasOption("t"))
			tbox = true;

		boolean pld = false;
		if (cmd.hasOption("p"))
			pld = true;

		boolean urisOnly = false;
		if (cmd.hasOption("u"))
			urisOnly = true;

		boolean extOnly = false;
		if (cmd.hasOption("e"))
			extOnly = true;

		OutputStream os = org.semanticweb.yars.nx.cli.Main
				.getMainOutputStream(cmd);

		// 1 naming authority
		// 2 page rank
		// 3 id rank
		int steps = 3;
		// Only 1 and 2 are checked later, so any other number, such as 0 or 5, runs all three
		// steps like the default.
		if (cmd.hasOption("s"))
			steps = Integer.parseInt(cmd.getOptionValue("s"));

		long time = System.currentTimeMillis();

		String tmpname = TMPNAME + TMPSUFFIX;
		String tmpnamesorted = TMPNAME + TMPSORTEDSUFFIX;

		Redirects r = new Redirects();
		// The redirects are loaded once and shared by the naming authority and, in step three,
		// identifier rank; each statement maps its first node's string to its second node's
		// string.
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

		NamingAuthority na = new NamingAuthority(r);

		InputStream is = org.semanticweb.yars.nx.cli.Main
				.getMainInputStream(cmd);
		NxParser nxp = new NxParser(is);

		OutputStream tmp = new GZIPOutputStream(new FileOutputStream(tmpname));
		Callback c = new CallbackNxOutputStream(tmp);

		c.startDocument();
		na.process(nxp, c, pld, tbox);
		c.endDocument();

		tmp.close();
		is.close();

		long time1 = System.currentTimeMillis();
		_log.info("naming authority time elapsed " + (time1 - time));

		is = new GZIPInputStream(new FileInputStream(tmpname));
		nxp = new NxParser(is);

		// In step one the sorted statements go straight to the output, and closing tmp below then
		// closes the output stream itself before the early return.
		if (steps == 1) {
			tmp = os;
		} else {
			tmp = new GZIPOutputStream(new FileOutputStream(tmpnamesorted));
		}
		c = new CallbackNxOutputStream(tmp);

		SortIterator.SortArgs sa = new SortIterator.SortArgs(nxp);

		SortIterator si = new SortIterator(sa);
		while (si.hasNext())
			c.processStatement(si.next());

		tmp.close();
		is.close();

		if (steps == 1)
			return;

		long time2 = System.currentTimeMillis();
		_log.info("uniquing naming authority " + tmpnamesorted
				+ " time elapsed " + (time2 - time1));

		int iterations = ITERATIONS;
		if (cmd.hasOption("l"))
			iterations = Integer.parseInt(cmd.getOptionValue("l"));

		float damping = DAMPING;
		if (cmd.hasOption("d"))
			damping = Float.parseFloat(cmd.getOptionValue("d"));

		// PageRank reads the sorted file written above, which is why it is built only after that
		// file's stream has been closed.
		PageRank pr = new PageRank(new PageRank.ResetableNxInput(tmpnamesorted, true), iterations, damping);

		if (steps == 2) {
			tmp = os;
		} else {
			// tmpname can be overwritten here because its extracted statements were fully read,
			// and its stream closed, during sorting.
			tmp = new GZIPOutputStream(new FileOutputStream(tmpname));
		}
		c = new CallbackNxOutputStream(tmp);

		pr.process(c);

		tmp.close();

		long time3 = System.currentTimeMillis();
		_log.info("calculating pagerank " + tmpname + " time elapsed "
				+ (time3 - time2));

		if (steps == 2)
			return;

		is = new GZIPInputStream(new FileInputStream(tmpname));
		nxp = new NxParser(is);

		// The rank stream is closed straight after construction, so IdentifierRank can use only
		// what its constructor read from it.
		IdentifierRank idr = new IdentifierRank(r, nxp);
		idr.setPldGranularity(pld);
		idr.setUrisOnly(urisOnly);
		idr.setExternalUrisOnly(extOnly);
		is.close();

		is = org.semanticweb.yars.nx.cli.Main.getMainInputStream(cmd);
		nxp = new NxParser(is);

		c = new CallbackNxOutputStream(os);
		idr.process(nxp, c);

		os.close();
		is.close();
		long time4 = System.currentTimeMillis();
		System.err.println("time elapsed for identifier rank "
				+ (time4 - time3) + " ms");
	}
}
