/*
 * Rewrites an Nx file so that owl:sameAs classes collapse to one node each. main optionally reads
 * ranks into a map and builds the classes from the sameAs file with a SameAsList. It then calls
 * rewrite with a NodeRankComparator over those ranks. rewrite streams the input, replaces every
 * node that belongs to a class, and prints each tuple in N3 syntax to the chosen output.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Nodes;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.namespace.OWL;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.nx.parser.ParseException;

import unnamed.SameAsList;

/**
 * Replaces every member of an owl:sameAs class by the class's greatest member under a comparator:
 * with NodeRankComparator, its highest-ranked member.
 */
public class RewriteNodes {

	/**
	 * This field is set only in the constructor, so rewrite must be called on an instance.
	 */
	Logger _log;
	
	public RewriteNodes(){
		_log = Logger.getLogger(RewriteNodes.class.getSimpleName());
	}
	
	public static void main(String[] args) throws ParseException, IOException {
		Option inputO = new Option("i", "name of nx file to rewrite");
		inputO.setArgs(1);
		inputO.setRequired(true);

		Option sameAsO = new Option("s", "name of nx file with owl:sameAs statements");
		sameAsO.setArgs(1);
		sameAsO.setRequired(true);

		Option ranksO = new Option("ra", "name of nx file with identifier ranks");
		ranksO.setArgs(1);

		Option outputO = new Option("o", "name of output file");
		outputO.setArgs(1);

		Option helpO = new Option("h", "print help");

		Options options = new Options();
		options.addOption(inputO);
		options.addOption(sameAsO);
		options.addOption(ranksO);
		options.addOption(outputO);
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

		Map<Resource, Float> ranks = new HashMap<Resource, Float>();
		// Only tuples whose first node is a Resource are kept. The second node's string must parse
		// as a float, or main throws NumberFormatException.
		if (cmd.hasOption("ra")) {
			InputStream in = new FileInputStream(cmd.getOptionValue("ra"));
			for (Node[] nx : new NxParser(in))
				if (nx[0] instanceof Resource)
					ranks.put((Resource) nx[0], Float.parseFloat(nx[1].toString()));
			in.close();
		}

		// The ranks are kept for URIs, so only sameAs statements between two URIs join classes; a
		// member without a rank counts as 0.
		SameAsList sal = new SameAsList();
		InputStream in = new FileInputStream(cmd.getOptionValue("s"));
		for (Node[] nx : new NxParser(in)) {
			if (nx[1].equals(OWL.SAMEAS) && nx[0] instanceof Resource && nx[2] instanceof Resource) {
				sal.addSameAs(nx[0], nx[2]);
				for (Node member : new Node[] { nx[0], nx[2] })
					if (!ranks.containsKey(member))
						ranks.put((Resource) member, 0f);
			}
		}
		in.close();

		PrintStream out = System.out;
		// Without -o, or with "-", the output goes to standard output.
		if (cmd.hasOption("o") && !cmd.getOptionValue("o").equals("-")) {
			out = new PrintStream(new FileOutputStream(cmd
					.getOptionValue("o")));
		}

		in = new FileInputStream(cmd.getOptionValue("i"));
		// The ranks are read and the classes built before the input file is opened, because the
		// comparator needs the complete rank map.
		new RewriteNodes().rewrite(in, out, sal, new NodeRankComparator(ranks));
		in.close();
		out.close();
	}
	
	/**
	 * Tuples are changed in place and printed one per line. count grows for every position that
	 * has a class, even when that node is already its class's greatest member. For example, a
	 * tuple whose subject and object both belong to classes adds 2.
	 */
	public void rewrite(InputStream in, PrintStream out, SameAsList sal, Comparator<Node> comp) throws ParseException, IOException{
		long count = 0;
		for (Node[] nx : new NxParser(in)) {
			for (int i = 0; i < nx.length; i++) {
				Set<Node> same = sal.getSameAs(nx[i]);
				if (same != null) {
					nx[i] = Collections.max(same, comp);
					count++;
				}
			}
			out.println(Nodes.toN3(nx));
		}
		_log.info("rewrote " + count + " nodes.");
	}
}
