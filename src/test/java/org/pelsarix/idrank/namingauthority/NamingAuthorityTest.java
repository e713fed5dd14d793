/*
 * Checks how a URI becomes a naming authority and which links process writes, with and without
 * T-Box links.
 */
package org.pelsarix.idrank.namingauthority;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.util.CallbackNxOutputStream;

public class NamingAuthorityTest {

	@Test
	public void namingAuthorityDropsFragmentFollowsRedirectAndGivesDomain() throws Exception {
		Redirects r = new Redirects();
		// An exact document key; the fragment is dropped before the lookup.
		r.put("http://a.example.org/old", "http://b.example.com/new");
		NamingAuthority na = new NamingAuthority(r);

		assertEquals(new Resource("http://a.example.org/doc"),
				na.getNamingAuthority(new Resource("http://a.example.org/doc#me"), false));
		assertEquals(new Resource("http://b.example.com/new"),
				na.getNamingAuthority(new Resource("http://a.example.org/old#x"), false));
		// Redirected to b.example.com first, so the pay-level domain is example.com, not
		// example.org.
		assertEquals(new Resource("example.com"),
				na.getNamingAuthority(new Resource("http://a.example.org/old"), true));
		// co.uk counts as a suffix, so the pay-level domain keeps one more label.
		assertEquals(new Resource("bbc.co.uk"),
				na.getNamingAuthority(new Resource("http://www.bbc.co.uk/x"), true));
		assertNull(na.getNamingAuthority(new Resource("urn:isbn:123"), true));
	}

	@Test
	public void processLinksContextToNamedDocumentsOnly() throws Exception {
		NxParser quads = new NxParser(Arrays.asList(
				"<http://a.org/d#s> <http://v.org/p> <http://b.org/d#o> <http://a.org/d> .",
				"<http://a.org/d#s> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://v.org/C> <http://a.org/d> .",
				"_:b <http://v.org/p> \"literal\" <http://a.org/d> .",
				"<http://c.org/x> <http://v.org/p> <http://b.org/d> ."));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// skiptbox is true. Only the first quad yields a link: <s> shares its context's document,
		// the predicate and the rdf:type class are skipped, _:b and the literal are not URIs, and
		// the last row has no context.
		new NamingAuthority(new Redirects()).process(quads, new CallbackNxOutputStream(out), false, true);

		assertEquals("<http://a.org/d> <http://b.org/d> .\n", out.toString());
	}

	@Test
	public void processWithTBoxLinksPredicatesAndClasses() throws Exception {
		NxParser quads = new NxParser(Arrays.asList(
				"<http://a.org/d#s> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <http://v.org/C> <http://a.org/d> ."));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new NamingAuthority(new Redirects()).process(quads, new CallbackNxOutputStream(out), false, false);

		// Without skiptbox the rdf:type predicate links to its document with the fragment dropped,
		// and the class links too; <s> in its own document does not.
		assertEquals("<http://a.org/d> <http://www.w3.org/1999/02/22-rdf-syntax-ns> .\n"
				+ "<http://a.org/d> <http://v.org/C> .\n", out.toString());
	}
}
