/*
 * Sums, for every subject, predicate and object in a stream of quads, the source ranks of the
 * distinct contexts that mention it. getSource maps a context to its naming authority and getRank
 * looks that up in the loaded ranks; TripleRank reuses both. process holds all mentions in memory
 * until the input ends, and reads the flags set beforehand.
 */
package org.pelsarix.idrank.identifiers;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.pelsarix.idrank.namingauthority.NamingAuthority;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.NumericLiteral;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.parser.Callback;

/**
 * Ranks each identifier by the ranks of the sources whose documents mention it, each mentioning
 * context counted once.
 */
public class IdentifierRank {

	private final NamingAuthority _na;

	private final Map<Node, Float> _ranks = new HashMap<Node, Float>();

	/**
	 * Passed to each naming-authority lookup; the rank keys must be at the same level, documents
	 * or pay-level domains, to match.
	 */
	private boolean _pld = false;

	private boolean _urisOnly = false;

	private boolean _extOnly = false;

	/**
	 * Reads every [naming authority, rank] from ranks before it returns.
	 */
	public IdentifierRank(Redirects r, Iterator<Node[]> ranks) throws IOException {
		_na = new NamingAuthority(r);
		while (ranks.hasNext()) {
			Node[] nx = ranks.next();
			// Each row needs two nodes, the second's text parsing as a float; a repeated key keeps
			// the later rank.
			_ranks.put(nx[0], Float.parseFloat(nx[1].toString()));
		}
	}

	public void setPldGranularity(boolean pld) {
		_pld = pld;
	}

	public void setUrisOnly(boolean urisOnly) {
		_urisOnly = urisOnly;
	}

	public void setExternalUrisOnly(boolean extOnly) {
		_extOnly = extOnly;
	}

	/**
	 * The naming authority of a quad's context, or null where it has none.
	 */
	Resource getSource(Node context) {
		return context instanceof Resource ? _na.getNamingAuthority((Resource) context, _pld) : null;
	}

	/**
	 * The rank read for source, 0 where there is none.
	 */
	float getRank(Resource source) {
		Float rank = _ranks.get(source);
		return rank == null ? 0 : rank;
	}

	/**
	 * Hands c one statement [identifier, rank] per identifier, in node order.
	 */
	public void process(Iterator<Node[]> in, Callback c) {
		// TreeMap gives node order on output; each Set keeps a context once, so two quads of one
		// document count once.
		Map<Node, Set<Node>> contexts = new TreeMap<Node, Set<Node>>();
		Map<Node, Float> contextRanks = new HashMap<Node, Float>();
		while (in.hasNext()) {
			Node[] nx = in.next();
			if (nx.length < 4)
				continue;
			Resource source = getSource(nx[3]);
			if (!contextRanks.containsKey(nx[3]))
				contextRanks.put(nx[3], getRank(source));
			for (int i = 0; i < 3; i++) {
				if ((_urisOnly || _extOnly) && !(nx[i] instanceof Resource))
					continue;
				if (_extOnly && source != null && source.equals(getSource(nx[i])))
					continue;
				Set<Node> mentions = contexts.get(nx[i]);
				if (mentions == null) {
					mentions = new HashSet<Node>();
					contexts.put(nx[i], mentions);
				}
				mentions.add(nx[3]);
			}
		}
		for (Map.Entry<Node, Set<Node>> e : contexts.entrySet()) {
			float rank = 0;
			for (Node context : e.getValue())
				rank += contextRanks.get(context);
			c.processStatement(new Node[] { e.getKey(), new NumericLiteral(rank, NumericLiteral.FLOAT) });
		}
	}
}
