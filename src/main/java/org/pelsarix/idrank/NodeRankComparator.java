/*
 * Orders nodes by ascending rank from the shared map and breaks ties by comparing their strings;
 * both nodes need a map entry, since a missing one gives null and a NullPointerException.
 */
package org.pelsarix.idrank;

import java.util.Comparator;
import java.util.Map;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;

class NodeRankComparator implements Comparator<Node> {

	Map<Resource, Float> _rank;

	public NodeRankComparator(Map<Resource, Float> rank) {
		_rank = rank;
	}

	public int compare(Node node0, Node node1) {
		int lexical = node0.toString().compareTo(node1.toString());

		int rank = _rank.get(node0).compareTo(_rank.get(node1));

		// equal ranks fall back to lexical order
		if (rank == 0)
			return lexical;

		return rank;
	}
}
