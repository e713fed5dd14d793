/*
 * Streams quads, closing a group when a quad's subject, predicate or object differs from the
 * group's first quad; output then writes the group with its summed source rank and the sum
 * restarts. IdentifierRank supplies each quad's source and rank, so pld granularity is set there.
 * Input not sorted this way splits one triple over several output rows.
 */
package org.pelsarix.idrank.identifiers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.NumericLiteral;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.parser.Callback;

/**
 * Ranks each triple by the sum of the ranks of its quads' sources; the input is sorted, so the
 * quads of one triple stand together.
 */
public class TripleRank {

	private final static Logger _log = Logger.getLogger(TripleRank.class.getSimpleName());

	/**
	 * Reads the ranks and finds a quad's source and its rank.
	 */
	private final IdentifierRank _ranks;

	private boolean _printContext = false;

	/**
	 * With it, each naming authority adds its rank once per triple: alice.example.org and
	 * bob.example.org both give example.org at pld level.
	 */
	private boolean _uniqueContexts = false;

	/**
	 * Logs progress every _ticks statements read; 0 or less turns that off.
	 */
	private long _ticks = 0;

	public TripleRank(Redirects r, Iterator<Node[]> ranks) throws IOException {
		_ranks = new IdentifierRank(r, ranks);
	}

	public void setPldGranularity(boolean pld) {
		_ranks.setPldGranularity(pld);
	}

	public void setPrintContext(boolean printContext) {
		_printContext = printContext;
	}

	public void setUniqueContexts(boolean uniqueContexts) {
		_uniqueContexts = uniqueContexts;
	}

	public void setTicks(long ticks) {
		_ticks = ticks;
	}

	public void process(Iterator<Node[]> in, Callback c) {
		List<Node[]> quads = new ArrayList<Node[]>();
		Set<Resource> sources = new HashSet<Resource>();
		float rank = 0;
		long count = 0;
		while (in.hasNext()) {
			Node[] nx = in.next();
			// Counts every row, also those skipped below for having fewer than four nodes.
			count++;
			if (_ticks > 0 && count % _ticks == 0)
				_log.info("...read " + count + " statements...");
			if (nx.length < 4)
				continue;
			if (!quads.isEmpty() && !isSameTriple(quads.get(0), nx)) {
				output(quads, rank, c);
				quads.clear();
				sources.clear();
				rank = 0;
			}
			Resource source = _ranks.getSource(nx[3]);
			// sources.add is false for a source already seen, so it then adds nothing; a null
			// source counts too, with rank 0.
			if (!_uniqueContexts || sources.add(source))
				rank += _ranks.getRank(source);
			quads.add(nx);
		}
		if (!quads.isEmpty())
			output(quads, rank, c);
		_log.info("read " + count + " statements.");
	}

	private static boolean isSameTriple(Node[] a, Node[] b) {
		return a[0].equals(b[0]) && a[1].equals(b[1]) && a[2].equals(b[2]);
	}

	private void output(List<Node[]> quads, float rank, Callback c) {
		Node r = new NumericLiteral(rank, NumericLiteral.FLOAT);
		if (!_printContext) {
			Node[] t = quads.get(0);
			c.processStatement(new Node[] { t[0], t[1], t[2], r });
			return;
		}
		for (Node[] q : quads)
			c.processStatement(new Node[] { q[0], q[1], q[2], q[3], r });
	}
}
