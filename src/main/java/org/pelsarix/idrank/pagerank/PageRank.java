/*
 * Computes PageRank with all ranks in two HashMaps, rescanning the link input once per iteration
 * through reset(). The node set is every source and target seen on the first scan. _damping sits
 * on the opposite share from OnDiskPageRank's, so PageRank with 0.15 matches OnDiskPageRank with
 * 0.85.
 */
package org.pelsarix.idrank.pagerank;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.NumericLiteral;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.nx.parser.ParseException;
import org.semanticweb.yars.util.ResetableFileIterator;
import org.semanticweb.yars.util.ResetableIterator;

/**
 * PageRank over links [source, target] grouped on source, rescanned once per iteration, with one
 * rank per node in memory. damping is the share spread evenly over all nodes, as in PageRankOld.
 */
public class PageRank {

	private final static Logger _log = Logger.getLogger(PageRank.class.getSimpleName());

	private final ResetableIterator<Node[]> _links;

	private final int _iterations;

	private final double _damping;

	public PageRank(ResetableIterator<Node[]> links, int iterations, float damping) {
		_links = links;
		_iterations = iterations;
		_damping = damping;
	}

	/**
	 * Hands c one statement [node, rank] per node after the last iteration.
	 */
	public void process(Callback c) throws ParseException, IOException {
		Map<Node, Double> rank = new HashMap<Node, Double>();
		_links.reset();
		while (_links.hasNext()) {
			Node[] nx = _links.next();
			rank.put(nx[0], 0d);
			rank.put(nx[1], 0d);
		}
		int n = rank.size();
		for (Node v : rank.keySet())
			rank.put(v, 1d / n);

		for (int i = 0; i < _iterations; i++) {
			Map<Node, Double> next = new HashMap<Node, Double>();
			for (Node v : rank.keySet())
				next.put(v, _damping / n);

			// Nodes left in dangling after the scan have no out-links.
			Set<Node> dangling = new HashSet<Node>(rank.keySet());
			Set<Node> targets = new HashSet<Node>();
			Node source = null;
			_links.reset();
			while (_links.hasNext()) {
				Node[] nx = _links.next();
				// A run of one source ends when the source changes; links must be grouped on
				// source, as a source split over two runs would spread its full rank twice.
				if (source != null && !nx[0].equals(source)) {
					spread(rank.get(source), targets, next);
					dangling.remove(source);
					targets.clear();
				}
				// targets is a Set, so a repeated link counts once.
				targets.add(nx[1]);
				source = nx[0];
			}
			if (source != null) {
				spread(rank.get(source), targets, next);
				dangling.remove(source);
			}

			// The rank of a node without out-links goes to the other n - 1 nodes.
			double pernode = 0;
			for (Node v : dangling) {
				// Example, four nodes, _damping 0.15: dangling <d> at 0.25 gives 0.0833 per node,
				// and its own 0.0833 × 0.85 is subtracted back, so it feeds only the other three.
				double share = rank.get(v) / (n - 1);
				pernode += share;
				next.put(v, next.get(v) - share * (1 - _damping));
			}
			double sum = 0;
			for (Map.Entry<Node, Double> e : next.entrySet()) {
				e.setValue(e.getValue() + pernode * (1 - _damping));
				sum += e.getValue();
			}
			_log.info("iteration " + (i + 1) + " of " + _iterations + ": sum " + sum);
			rank = next;
		}

		// Written in HashMap order, not node order, narrowed to float.
		for (Map.Entry<Node, Double> e : rank.entrySet())
			c.processStatement(new Node[] { e.getKey(),
					new NumericLiteral(e.getValue().floatValue(), NumericLiteral.FLOAT) });
	}

	private void spread(double rank, Set<Node> targets, Map<Node, Double> next) {
		for (Node t : targets)
			next.put(t, next.get(t) + rank / targets.size() * (1 - _damping));
	}

	/**
	 * An nx file, plain or gzipped, that reset() reads again from its start, also after close().
	 * A missing or unreadable file throws at once, so that the tools print their error.
	 */
	public static class ResetableNxInput extends ResetableFileIterator {
		public ResetableNxInput(String file, boolean gz) throws IOException {
			super(file, gz);
			// Only an IOException recorded by the superclass is rethrown, keeping its type, so a
			// missing file arrives as FileNotFoundException.
			if (getException() instanceof IOException)
				throw (IOException) getException();
		}
	}
}
