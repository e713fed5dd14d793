/*
 * Computes PageRank in passes over sorted files, so only one node's links and shares are held at a
 * time. rank first lists every node once by merging the sources of graph with the targets of
 * invgraph. Each iteration then joins the rank file with graph into a share file, sorts that by
 * target and joins it with the rank file again to write the next ranks. Two temp files swap roles
 * each round; the last round writes out instead.
 */
package org.pelsarix.idrank.pagerank;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.semanticweb.yars.nx.Literal;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.NumericLiteral;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.nx.parser.ParseException;
import org.semanticweb.yars.nx.sort.SortIterator;
import org.semanticweb.yars.util.CallbackCount;
import org.semanticweb.yars.util.CallbackNxOutputStream;
import org.semanticweb.yars.util.PeekingIterator;

/**
 * PageRank with the rank vector kept on disk, in gzipped nx files [node, rank] sorted by node.
 * Same arithmetic as PageRank, with _damping the share that follows links.
 */
public class OnDiskPageRank {

	private final static Logger _log = Logger.getLogger(OnDiskPageRank.class.getSimpleName());

	public static double _damping = 0.85;

	public static int _rank_iterations = 10;

	/**
	 * graph holds links [source, target] sorted on source, invgraph the same links turned round
	 * and sorted on target; out gets [node, rank], gzipped.
	 */
	public static void rank(ResetableNxInput graph, ResetableNxInput invgraph, String out)
			throws IOException, ParseException {
		File ranks = File.createTempFile("ranks", ".nx.gz");
		File next = File.createTempFile("ranks", ".nx.gz");
		File shares = File.createTempFile("shares", ".nx.gz");

		CallbackCount count = new CallbackCount();
		// The first pass only counts the distinct nodes; the second writes each with 1/n, e.g.
		// 0.25 for four nodes.
		nodes(graph, invgraph, count, null);
		int n = count.getStmts();
		OutputStream os = new GZIPOutputStream(new FileOutputStream(ranks));
		nodes(graph, invgraph, new CallbackNxOutputStream(os), literal(1d / n, false));
		os.close();

		for (int i = 0; i < _rank_iterations; i++) {
			boolean last = i == _rank_iterations - 1;

			// Join the ranks with the graph: each link gets its source's share; a node without
			// out-links spreads its rank over the other n - 1 nodes and takes its own share back.
			double dangling = 0;
			graph.reset();
			PeekingIterator<Node[]> links = new PeekingIterator<Node[]>(graph);
			InputStream is = new GZIPInputStream(new FileInputStream(ranks));
			os = new GZIPOutputStream(new FileOutputStream(shares));
			Callback c = new CallbackNxOutputStream(os);
			for (Node[] r : new NxParser(is)) {
				double rank = Double.parseDouble(r[1].toString());
				Set<Node> targets = new HashSet<Node>();
				// Relies on graph being sorted in the same node order as the rank file, which
				// nodes writes in merge order; repeated links to one target fall into one Set
				// entry.
				while (links.hasNext() && links.peek()[0].equals(r[0]))
					targets.add(links.next()[1]);
				if (targets.isEmpty()) {
					// Example with a→b, a→c, b→c, c→b, c→d and 0.25 each: dangling <d> adds 0.25/3
					// ≈ 0.0833 to dangling and writes [d, d, -0.0833], so the flat add below is
					// cancelled for d alone.
					dangling += rank / (n - 1);
					c.processStatement(new Node[] { r[0], r[0], literal(-rank / (n - 1), false) });
				}
				// The source stays in each share, so that the sort keeps equal shares apart.
				for (Node t : targets)
					c.processStatement(new Node[] { t, r[0], literal(rank / targets.size(), false) });
			}
			is.close();
			os.close();

			// Join the ranks with the shares sorted by target.
			InputStream sis = new GZIPInputStream(new FileInputStream(shares));
			PeekingIterator<Node[]> in = new PeekingIterator<Node[]>(new SortIterator(new NxParser(sis)));
			is = new GZIPInputStream(new FileInputStream(ranks));
			os = new GZIPOutputStream(new FileOutputStream(last ? new File(out) : next));
			c = new CallbackNxOutputStream(os);
			double sum = 0;
			for (Node[] r : new NxParser(is)) {
				// Every node starts with the dangling share; in the example <b> gets 0.0833 +
				// 0.125 + 0.125 = 0.3333 and rank 0.15/4 + 0.85 × 0.3333 ≈ 0.3208.
				double share = dangling;
				while (in.hasNext() && in.peek()[0].equals(r[0]))
					share += Double.parseDouble(in.next()[2].toString());
				double rank = (1 - _damping) / n + _damping * share;
				// The example's ranks sum to 1 (0.1083 + 0.3208 + 0.4271 + 0.1438); sum is only
				// logged.
				sum += rank;
				c.processStatement(new Node[] { r[0], literal(rank, last) });
			}
			is.close();
			sis.close();
			os.close();
			_log.info("iteration " + (i + 1) + " of " + _rank_iterations + ": sum " + sum);

			// The ranks just written become the next round's input; after the last round both temp
			// files are deleted and only out remains.
			File swap = ranks;
			ranks = next;
			next = swap;
		}
		ranks.delete();
		next.delete();
		shares.delete();
	}

	/**
	 * Hands c each node once, in order, with rank: the sources of graph merged with the targets
	 * of invgraph.
	 */
	private static void nodes(ResetableNxInput graph, ResetableNxInput invgraph, Callback c, Literal rank) {
		graph.reset();
		invgraph.reset();
		PeekingIterator<Node[]> g = new PeekingIterator<Node[]>(graph);
		PeekingIterator<Node[]> ig = new PeekingIterator<Node[]>(invgraph);
		Node previous = null;
		while (g.hasNext() || ig.hasNext()) {
			Iterator<Node[]> first = !ig.hasNext()
					|| (g.hasNext() && g.peek()[0].compareTo(ig.peek()[0]) <= 0) ? g : ig;
			Node v = first.next()[0];
			if (!v.equals(previous))
				c.processStatement(new Node[] { v, rank });
			previous = v;
		}
	}

	/**
	 * The last ranks are written as xsd:float, the ranks and shares in between as xsd:double.
	 */
	private static Literal literal(double d, boolean last) {
		return last ? new NumericLiteral((float) d, NumericLiteral.FLOAT)
				: new NumericLiteral(d, NumericLiteral.DOUBLE);
	}

	/**
	 * The same reader as PageRank's, so that one input serves both.
	 */
	public static class ResetableNxInput extends PageRank.ResetableNxInput {
		public ResetableNxInput(String file, boolean gz) throws IOException {
			super(file, gz);
		}
	}
}
