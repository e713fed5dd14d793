/*
 * Stand-in for the SameAsList of an owl:sameAs reasoning library that no package registry
 * serves. It holds equivalence classes of nodes, with only the members that RewriteNodes calls.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.semanticweb.yars.nx.Node;

public class SameAsList {

	private final Map<Node, Set<Node>> _classes = new HashMap<Node, Set<Node>>();

	/**
	 * Merges the classes of a and b.
	 */
	public void addSameAs(Node a, Node b) {
		Set<Node> ca = classOf(a);
		Set<Node> cb = classOf(b);
		if (ca == cb)
			return;
		if (ca.size() < cb.size()) {
			Set<Node> swap = ca;
			ca = cb;
			cb = swap;
		}
		ca.addAll(cb);
		for (Node n : cb)
			_classes.put(n, ca);
	}

	/**
	 * The class of n, or null where n has none.
	 */
	public Set<Node> getSameAs(Node n) {
		return _classes.get(n);
	}

	private Set<Node> classOf(Node n) {
		Set<Node> c = _classes.get(n);
		if (c == null) {
			c = new HashSet<Node>();
			c.add(n);
			_classes.put(n, c);
		}
		return c;
	}
}
