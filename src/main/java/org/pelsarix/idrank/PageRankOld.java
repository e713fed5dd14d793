/*
 * Computes PageRank over an edge file without holding the graph in memory, by reading the file
 * from disk again on each iteration. main parses the options and passes the file name, iteration
 * count, damping factor and output stream to pageRank. pageRank makes one pass to collect the
 * nodes and then one pass per iteration. Two maps keyed by node hold the ranks: eig0 holds the
 * previous vector and is emptied as each source is consumed, and eig1 collects the next vector. On
 * each line the first node is the source and the second is the target. All lines for one source
 * must be adjacent.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.nx.parser.ParseException;

public class PageRankOld {

	/**
	 * Options -i and -r are required; a parse error or -h prints the help and returns without
	 * computing anything. A non-numeric -r or -d throws NumberFormatException out of main.
	 */
	public static void main(String[] args) throws IOException, ParseException {

		Option inputO = new Option("i",
				"name of nx naming authority file to read (needs to repeatedly scan)");
		inputO.setArgs(1);
		inputO.setRequired(true);

		Option outputO = new Option("o", "name of output file");
		outputO.setArgs(1);

		Option iterationsO = new Option("r", "number of iterations");
		iterationsO.setArgs(1);
		iterationsO.setRequired(true);

		Option dampingO = new Option("d", "damping factor (default: .15");
		dampingO.setArgs(1);

		Option helpO = new Option("h", "print help");

		Options options = new Options();
		options.addOption(inputO);
		options.addOption(outputO);
		options.addOption(iterationsO);
		options.addOption(dampingO);
		options.addOption(helpO);

		CommandLineParser parser = new BasicParser();
		CommandLine cmd = null;
		try {
			cmd = parser.parse(options, args);
		} catch (org.apache.commons.cli.ParseException e) {		
			System.err.println("***ERROR: " + e.getClass() + ": "
					+ e.getMessage());
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("parameters:", options);
			return;
		}
		if (cmd.hasOption("h")) {
			HelpFormatter formatter = new HelpFormatter();
			formatter.printHelp("parameters:", options);
			return;
		}

		PrintStream out = System.out;
		// Without -o, or with "-", the ranks go to standard output.
		if (cmd.hasOption("o") && !cmd.getOptionValue("o").equals("-")) {
			out = new PrintStream(new FileOutputStream(cmd
					.getOptionValue("o")));
		}

		float damping = 0.15f;
		if (cmd.hasOption("d")) {
			damping = Float.parseFloat(cmd.getOptionValue("d"));
		}

		long time = System.currentTimeMillis();
		pageRank(cmd.getOptionValue("i"), Integer.parseInt(cmd
				.getOptionValue("r")), damping, out);
		long time1 = System.currentTimeMillis();
		System.err.println("page rank time elapsed " + (time1 - time) + " ms");
	}

	/**
	 * damping is the share of rank spread evenly over all nodes, so 1 - damping of each node's
	 * rank flows along its links. With zero iterations the uniform start vector is printed.
	 */
	public static void pageRank(String fname, int i, float damping,
			PrintStream out) throws ParseException, IOException {
		Map<Resource, Float> eig0 = new HashMap<Resource, Float>();
		Map<Resource, Float> eig1 = new HashMap<Resource, Float>();

		// initial eigenvector: all 1; init dimensions
		InputStream in = new FileInputStream(fname);
		NxParser nxp = new NxParser(in);
		while (nxp.hasNext()) {
			Node[] nx = nxp.next();
			Resource v = (Resource) nx[0];
			Resource u = (Resource) nx[1];
			// The first pass only registers every node seen as a source or a target; the values
			// set here are overwritten below.
			eig0.put(v, 1f);
			eig0.put(u, 1f);
		}
		in.close();

		// normalise to hamming length, (so we have eigenvector matrix 1
		// column |nodes| rows, still initial rank=1)
		float initial = 1f / eig0.size();
		// Every node starts with the same rank: 4 distinct nodes each get 0.25, so the logged sum
		// is 1.
		for (Resource s : eig0.keySet()) {
			eig0.put(s, initial);
		}
		printSum(eig0);

		while (i-- > 0) {
			System.err.println("iterations to go: " + i);
			// Every node first receives its teleport share; for example, damping 0.15 over 4 nodes
			// gives 0.0375 each.
			float dampval = damping / eig0.size();
			eig1 = new HashMap<Resource, Float>();

			// init p
			for (Resource s : eig0.keySet()) {
				eig1.put(s, dampval);
			}

			in = new FileInputStream(fname);
			nxp = new NxParser(in);
			Set<Resource> us = new HashSet<Resource>();
			Resource oldv = null;
			while (nxp.hasNext()) {
				Node[] nx = nxp.next();
				Resource v = (Resource) nx[0];
				Resource u = (Resource) nx[1];
				// A change of source closes the previous group, and that source's rank is split
				// equally among its distinct targets in us. Example: with rank 0.3, damping 0.15
				// and three targets, each target receives 0.3 / 3 * 0.85 = 0.085.
				if (oldv != null && !v.equals(oldv)) {
					if (eig0.containsKey(oldv)) {
						float pr = eig0.get(oldv);
						// Removing the source marks it as having links, so after the pass eig0
						// holds only the dangling nodes. If a source appears again in a later,
						// separate group, it is no longer found, and those links are skipped with
						// the message below.
						eig0.remove(oldv);
						for (Resource r : us) {
							float sum;
							if (eig1.containsKey(r)) {
								sum = eig1.get(r) + pr / us.size()
										* (1 - damping);
							} else {
								sum = pr / us.size() * (1 - damping);
							}
							eig1.put(r, sum);
						}
					} else {
						System.err
								.println("not in eig0: "
										+ oldv
										+ " make sure input is grouped on first element (export LC_TYPE=C)");
					}
					us = new HashSet<Resource>();
				}
				// us is a set, so repeated edges to the same target count only once.
				us.add(u);
				oldv = v;
			}
			// The last group has no following source to close it, so it is flushed here.
			if (us.size() > 0) {
				if (eig0.containsKey(oldv)) {
					float pr = eig0.get(oldv);
					eig0.remove(oldv);
					for (Resource r : us) {
						float sum = eig1.get(r) + pr / us.size()
								* (1 - damping);
						eig1.put(r, sum);
					}
				} else {
					System.err.println("not in eig0 at the end: " + oldv);
				}
			}
			us = new HashSet<Resource>();

			// dangling nodes
			float pernode = 0;
			// Nodes still in eig0 have no outgoing links. pernode sums their rank over n - 1
			// nodes, and every node then receives pernode * (1 - damping); each such node first
			// gives back its own share, so its rank goes to the other n - 1 nodes.
			for (Resource r : eig0.keySet()) {
				pernode += eig0.get(r) / (eig1.size() - 1);
				float pr = eig1.get(r);
				eig1.put(r, pr - (eig0.get(r) / (eig1.size() - 1)) * (1 - damping));
			}
			for (Resource s : eig1.keySet()) {
				float sum = eig1.get(s) + pernode * (1 - damping);
				eig1.put(s, sum);
			}

			// The logged sum stays 1 up to float rounding.
			printSum(eig1);
			eig0 = eig1;
			in.close();
		}
		// eig1 is empty only when the loop never ran, because it starts as an empty map.
		if (eig1.size() == 0) {
			printVector(eig0, out);
		} else {
			printVector(eig1, out);
		}
	}

	static void printSum(Map<Resource, Float> m) {
		float sum = 0;
		for (Resource s : m.keySet()) {
			sum += m.get(s);
		}
		System.err.println("sum " + sum);
	}

	/**
	 * Each entry is passed to IdRankOld.printResult in the map's iteration order, so the output is
	 * not sorted.
	 */
	static void printVector(Map<Resource, Float> m, PrintStream out) {
		NumberFormat fmt = NumberFormat.getInstance();
		// no scientific notation
		fmt.setMaximumFractionDigits(10);

		for (Resource s : m.keySet()) {
			IdRankOld.printResult(out, fmt, s, m.get(s));
		}
	}
}
