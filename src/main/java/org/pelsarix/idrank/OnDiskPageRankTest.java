/*
 * Runs the on-disk ranker and the in-memory PageRank on the same graph and prints their per-node
 * results side by side. OnDiskPageRank.rank reads GRAPH and INV_GRAPH and writes OUT_RANKS, which
 * is parsed into a map. PageRank then processes GRAPH through CallbackPageRank, which gathers its
 * output into a second map for printing to standard error.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import org.pelsarix.idrank.pagerank.OnDiskPageRank;
import org.pelsarix.idrank.pagerank.PageRank;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;

public class OnDiskPageRankTest extends TestCase {

	public static String INPUT = "test/timbl012.nq.gz";

	public static String REDIRS = "testdata/redirs.nx.gz";

	public static boolean REDIRS_GZ = true;

	public static boolean SKIP_TBOX = true;

	public static boolean PLD = false;

	public static String TMP_DIR = "testdata/timbl/tmp/";

	public static String TMP_FILE = TMP_DIR + "/blah.nq.gz";

	public static String RAW_GRAPH = "testdata/timbl/rawgraph.nx.gz";

	public static String RAW_INV_S_GRAPH = "testdata/timbl/igraph.s.nx.gz";

	public static String RAW_INV_R_S_GRAPH = "testdata/timbl/igraph.r.s.nx.gz";
	
	public static String CONTEXT_S_GRAPH = "testdata/timbl/contexts.s.nx.gz";
	
	public static String INV_GRAPH = "../swse-rmi/testdata/annranku/invgraph.f.all.nx.gz";

	public static String GRAPH = "../swse-rmi/testdata/annranku/graph.f.all.nx.gz";

	public static String OUT_RANKS = "../swse-rmi/testdata/annranku/tmp.ranks.nx.gz";
	
	public void testOnDiskVsInMemoryRank() throws Exception {
		OnDiskPageRank.ResetableNxInput ri = new OnDiskPageRank.ResetableNxInput(GRAPH, true);
		OnDiskPageRank.ResetableNxInput ri2 = new OnDiskPageRank.ResetableNxInput(INV_GRAPH, true);
		OnDiskPageRank.rank(ri, ri2, OUT_RANKS);
		
		ri.close();
		ri2.close();
		
		InputStream is = new GZIPInputStream(new FileInputStream(OUT_RANKS));
		Iterator<Node[]> in = new NxParser(is);
		
		Map<Node, Double> ondiskRanks = new HashMap<Node, Double>();
		while(in.hasNext()) {
			Node[] next = in.next();
			// Each rank statement carries the node first and its rank as text second; a
			// non-numeric second node throws NumberFormatException and fails the test, and a
			// repeated node keeps its last rank.
			ondiskRanks.put(next[0], Double.parseDouble(next[1].toString()));
		}
		is.close();
		
		// PageRank takes the complement of OnDiskPageRank's damping, so a _damping of 0.85 would
		// reach it as about 0.15; the next line prints the complement back.
		float d = (float) (1-OnDiskPageRank._damping);
		System.err.println(1-d);
		
		ri.reset();
		PageRank pr = new PageRank(ri, OnDiskPageRank._rank_iterations, d);
		CallbackPageRank cpr = new CallbackPageRank();
		pr.process(cpr);
		Map<Node, Double> inmemRanks = cpr.inmemRanks;
		
		System.err.println(ondiskRanks.size() + " " + inmemRanks.size());

		for (Node n : ondiskRanks.keySet()) {
				// Nodes that the in-memory run did not output print null in the last column.
				System.err.println(n.toN3() + " " + ondiskRanks.get(n) + " " + inmemRanks.get(n));
		}
	}

	/**
	 * Collects each statement's first node and parsed second node into inmemRanks; the start and
	 * end of the document need no action.
	 */
	public static class CallbackPageRank implements Callback {
		final Map<Node, Double> inmemRanks = new HashMap<Node, Double>();
		
		CallbackPageRank() {
			
		}
		
		@Override
		public void endDocument() {
			
		}

		@Override
		public void processStatement(Node[] nx) {
			inmemRanks.put(nx[0], Double.parseDouble(nx[1].toString()));
		}

		@Override
		public void startDocument() {
			
		}
	}
}
