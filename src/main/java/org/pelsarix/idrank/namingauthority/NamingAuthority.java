/*
 * Turns quads into links between naming authorities: from the context's authority to that of each
 * URI it mentions. getNamingAuthority derives an authority from a URI and is also used by
 * IdentifierRank. The Redirects map is kept as given, so later changes to it are seen.
 */
package org.pelsarix.idrank.namingauthority;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.namespace.RDF;
import org.semanticweb.yars.nx.parser.Callback;
import org.semanticweb.yars.tld.TldManager;

/**
 * Extracts the links between naming authorities: the document that names a URI (its fragment
 * dropped, followed through one redirect), or with pld that document's pay-level domain.
 */
public class NamingAuthority {

	private final TldManager _tldm;

	private final Redirects _redirects;

	public NamingAuthority(Redirects r) throws IOException {
		_tldm = new TldManager();
		_redirects = r;
	}

	/**
	 * Hands c one link [source, target] for each naming authority that a quad's context points at
	 * through its subject, predicate or object. The caller starts, ends and closes c.
	 */
	public void process(Iterator<Node[]> in, Callback c, boolean pld, boolean skiptbox) {
		while (in.hasNext()) {
			Node[] nx = in.next();
			if (nx.length < 4 || !(nx[3] instanceof Resource))
				continue;
			Resource source = getNamingAuthority((Resource) nx[3], pld);
			if (source == null)
				continue;
			for (int i = 0; i < 3; i++) {
				// T-Box links: the predicate, and the class of an rdf:type statement.
				if (skiptbox && (i == 1 || (i == 2 && nx[1].equals(RDF.TYPE))))
					continue;
				if (!(nx[i] instanceof Resource))
					continue;
				Resource target = getNamingAuthority((Resource) nx[i], pld);
				// Self links are dropped; one link is written per mention, so duplicates reach c.
				if (target != null && !target.equals(source))
					c.processStatement(new Node[] { source, target });
			}
		}
	}

	/**
	 * The naming authority of a URI, or null where pld is set and the URI has no pay-level domain.
	 */
	public Resource getNamingAuthority(Resource r, boolean pld) {
		String doc = r.toString();
		int hash = doc.indexOf('#');
		if (hash >= 0)
			doc = doc.substring(0, hash);
		// Exact string match, one hop only; a redirect target is not looked up again.
		String redirect = _redirects.get(doc);
		if (redirect != null)
			doc = redirect;
		if (!pld)
			return new Resource(doc);
		try {
			String domain = _tldm.getPLD(new URI(doc));
			return domain == null ? null : new Resource(domain);
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
