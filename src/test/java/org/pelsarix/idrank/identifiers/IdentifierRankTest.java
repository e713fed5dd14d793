/*
 * Drives IdentifierRank and TripleRank on a few inline quads with inline ranks and compares the
 * exact nx text they write, float literals included. identifierRanks uses two documents, <a.org/d>
 * at 0.5 and <b.org/d> at 0.25, each mentioning the other's identifier.
 */
package org.pelsarix.idrank.identifiers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.pelsarix.idrank.namingauthority.Redirects;
import org.semanticweb.yars.nx.parser.NxParser;
import org.semanticweb.yars.util.CallbackNxOutputStream;

public class IdentifierRankTest {

	static final String FLOAT = "^^<http://www.w3.org/2001/XMLSchema#float> .\n";

	/**
	 * NxParser over in-memory lines, used for both ranks and quads.
	 */
	static NxParser nx(String... lines) {
		return new NxParser(Arrays.asList(lines));
	}

	static String identifierRanks(boolean urisOnly, boolean extOnly) throws Exception {
		IdentifierRank idr = new IdentifierRank(new Redirects(),
				nx("<http://a.org/d> \"0.5\" .", "<http://b.org/d> \"0.25\" ."));
		idr.setUrisOnly(urisOnly);
		idr.setExternalUrisOnly(extOnly);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		idr.process(nx("<http://a.org/d#x> <http://v.org/p> <http://b.org/d#y> <http://a.org/d> .",
				"<http://a.org/d#x> <http://v.org/p> \"lit\" <http://a.org/d> .",
				"<http://b.org/d#y> <http://v.org/p> <http://a.org/d#x> <http://b.org/d> .",
				"_:n <http://v.org/p> <http://b.org/d#y> <http://b.org/d> ."), new CallbackNxOutputStream(out));
		return out.toString();
	}

	@Test
	public void eachContextCountsOnce() throws Exception {
		// <a#x>: 0.5 from a.org/d + 0.25 from b.org/d = 0.75; "lit" only in a.org/d, 0.5; _:n only
		// in b.org/d, 0.25.
		assertEquals("\"lit\" \"0.5\"" + FLOAT
				+ "<http://a.org/d#x> \"0.75\"" + FLOAT
				+ "<http://b.org/d#y> \"0.75\"" + FLOAT
				+ "<http://v.org/p> \"0.75\"" + FLOAT
				+ "_:n \"0.25\"" + FLOAT, identifierRanks(false, false));
	}

	@Test
	public void urisOnlyDropsLiteralsAndBlankNodes() throws Exception {
		assertEquals("<http://a.org/d#x> \"0.75\"" + FLOAT
				+ "<http://b.org/d#y> \"0.75\"" + FLOAT
				+ "<http://v.org/p> \"0.75\"" + FLOAT, identifierRanks(true, false));
	}

	@Test
	public void externalUrisOnlyCountsMentionsFromOtherSources() throws Exception {
		// Own-document mentions drop out: <a#x> keeps only b.org/d's 0.25, <b#y> only a.org/d's
		// 0.5; <v.org/p> is external to both, 0.75.
		assertEquals("<http://a.org/d#x> \"0.25\"" + FLOAT
				+ "<http://b.org/d#y> \"0.5\"" + FLOAT
				+ "<http://v.org/p> \"0.75\"" + FLOAT, identifierRanks(false, true));
	}

	static String tripleRanks(boolean printContext) throws Exception {
		// Ranks keyed by pay-level domain, to match setPldGranularity(true).
		TripleRank tr = new TripleRank(new Redirects(), nx("<example.org> \"0.5\" .", "<w3.org> \"0.25\" ."));
		tr.setPldGranularity(true);
		tr.setUniqueContexts(true);
		tr.setPrintContext(printContext);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		tr.process(nx("<http://w3.org/s> <http://v.org/p> \"o\" <http://alice.example.org/d> .",
				"<http://w3.org/s> <http://v.org/p> \"o\" <http://bob.example.org/d> .",
				"<http://w3.org/s> <http://v.org/p> \"o\" <http://www.w3.org/d> .",
				"<http://w3.org/s> <http://v.org/q> \"o\" <http://www.w3.org/d> ."), new CallbackNxOutputStream(out));
		return out.toString();
	}

	@Test
	public void uniqueContextsCountsEachDomainOnce() throws Exception {
		// With pld and unique contexts, alice and bob.example.org count example.org once: 0.5 +
		// 0.25 from w3.org = 0.75; the q triple has only w3.org, 0.25.
		assertEquals("<http://w3.org/s> <http://v.org/p> \"o\" \"0.75\"" + FLOAT
				+ "<http://w3.org/s> <http://v.org/q> \"o\" \"0.25\"" + FLOAT, tripleRanks(false));
	}

	@Test
	public void printContextWritesEachQuadWithItsTriplesRank() throws Exception {
		// Each quad carries its triple's summed rank, not its own source's.
		assertEquals("<http://w3.org/s> <http://v.org/p> \"o\" <http://alice.example.org/d> \"0.75\"" + FLOAT
				+ "<http://w3.org/s> <http://v.org/p> \"o\" <http://bob.example.org/d> \"0.75\"" + FLOAT
				+ "<http://w3.org/s> <http://v.org/p> \"o\" <http://www.w3.org/d> \"0.75\"" + FLOAT
				+ "<http://w3.org/s> <http://v.org/q> \"o\" <http://www.w3.org/d> \"0.25\"" + FLOAT, tripleRanks(true));
	}
}
