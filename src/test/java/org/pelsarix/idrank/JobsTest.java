/*
 * Runs each command-line tool through its main with files in a temporary folder, then checks the
 * files it wrote. Small inputs are written inline by write, the sample quads come gzipped from the
 * test directory, and ranks reads a [node, rank] output back into a map. Several tests chain
 * tools, feeding one tool's output file into the next. Every main must return rather than exit, or
 * the checks after it would never run.
 */
package org.pelsarix.idrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.Resource;
import org.semanticweb.yars.nx.parser.NxParser;

/**
 * Each tool's job, started through its main on the sample or on small files.
 */
public class JobsTest {

	static final String SAMPLE = "test/timbl012.nq.gz";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	String write(String name, String content) throws Exception {
		return write(tmp.getRoot(), name, content);
	}

	/**
	 * Writes content to a file in dir, gzipped where its name ends in .gz.
	 */
	static String write(File dir, String name, String content) throws Exception {
		File f = new File(dir, name);
		OutputStream os = new FileOutputStream(f);
		// The name alone decides compression; the bytes are always UTF-8.
		if (name.endsWith(".gz"))
			os = new GZIPOutputStream(os);
		os.write(content.getBytes("UTF-8"));
		// close() also writes the gzip trailer; without it the file is not readable as gzip.
		os.close();
		return f.getPath();
	}

	static List<String> lines(String file) throws Exception {
		return Files.readAllLines(new File(file).toPath());
	}

	/**
	 * [node, rank] statements, as RankGraph and RankIdentifiers write them.
	 */
	static Map<Node, Double> ranks(String file) throws Exception {
		Map<Node, Double> ranks = new HashMap<Node, Double>();
		for (Node[] nx : new NxParser(new FileInputStream(file)))
			ranks.put(nx[0], Double.parseDouble(nx[1].toString()));
		return ranks;
	}

	@Test
	public void extractGraphWritesSortedUniqueDocumentLinks() throws Exception {
		ExtractGraph.main(new String[] { "-i", SAMPLE, "-igz", "-o", path("graph.nx") });
		List<String> links = lines(path("graph.nx"));

		// A TreeSet sorts and drops duplicates, so equality shows the lines are already sorted and
		// unique.
		assertEquals(new ArrayList<String>(new TreeSet<String>(links)), links);
		assertEquals(11, links.size());
		assertTrue(links.contains("<http://alice.example.org/foaf> <http://www.w3.org/People/Berners-Lee/card> ."));
		assertTrue(links.contains("<http://bob.example.org/foaf> <http://dbpedia.org/resource/Bob_Example> ."));
		// No link reaches the document of a predicate used in the sample.
		assertFalse(links.contains("<http://alice.example.org/foaf> <http://xmlns.com/foaf/0.1/knows> ."));
	}

	@Test
	public void rankGraphWritesOneRankPerNodeSummingToOne() throws Exception {
		String graph = write("graph.nx", PageRankTest.GRAPH);
		RankGraph.main(new String[] { "-i", graph, "-o", path("ranks.nx") });
		Map<Node, Double> ranks = ranks(path("ranks.nx"));

		double sum = 0;
		for (double rank : ranks.values())
			sum += rank;
		assertEquals(4, ranks.size());
		assertEquals(1, sum, 1e-6);
		// <c> has in-links from <a> and <b>, <a> none, so <c> must outrank <a>.
		assertTrue(ranks.get(new Resource("c")) > ranks.get(new Resource("a")));
	}

	@Test
	public void rankGraphRefusesStandardIn() throws Exception {
		RankGraph.main(new String[] { "-i", "-", "-o", path("ranks.nx") });
		assertFalse(new File(path("ranks.nx")).exists());
	}

	@Test
	public void rankIdentifiersRanksBySourcesOfMentioningDocuments() throws Exception {
		ExtractGraph.main(new String[] { "-i", SAMPLE, "-igz", "-o", path("graph.nx") });
		RankGraph.main(new String[] { "-i", path("graph.nx"), "-o", path("ranks.nx") });
		// A three-step chain: document links, their ranks, then identifier ranks from the sample
		// weighted by those ranks.
		RankIdentifiers.main(new String[] { "-i", SAMPLE, "-igz", "-ra", path("ranks.nx"), "-o", path("ids.nx") });
		Map<Node, Double> ids = ranks(path("ids.nx"));

		// card#i is named by three documents, Bob_Example by one.
		assertTrue(ids.get(new Resource("http://www.w3.org/People/Berners-Lee/card#i"))
				> ids.get(new Resource("http://dbpedia.org/resource/Bob_Example")));
		// A literal and a blank node get ranks too, so identifiers are not limited to URIs by
		// default.
		assertTrue(ids.get(NxParser.parseNode("\"Galway\"@en")) > 0);
		assertTrue(ids.get(NxParser.parseNode("_:place")) > 0);
	}

	@Test
	public void rankTriplesSumsTheRanksOfTheTriplesDocuments() throws Exception {
		String quads = write("sorted.nq", "<http://s.org/x> <http://v.org/p> \"o\" <http://a.org/d> .\n"
				+ "<http://s.org/x> <http://v.org/p> \"o\" <http://b.org/d> .\n"
				+ "<http://s.org/x> <http://v.org/q> \"o\" <http://b.org/d> .\n");
		// Ranks keyed by document, matching the contexts as written.
		String ranks = write("ranks.nx", "<http://a.org/d> \"0.5\" .\n<http://b.org/d> \"0.25\" .\n");
		RankTriples.main(new String[] { "-i", quads, "-ra", ranks, "-o", path("triples.nx") });

		String f = "\"^^<http://www.w3.org/2001/XMLSchema#float> .";
		// The first triple is in <a> and <b>: 0.5 + 0.25 = 0.75; the second only in <b>: 0.25. One
		// row per triple, so two lines.
		assertEquals(2, lines(path("triples.nx")).size());
		assertEquals("<http://s.org/x> <http://v.org/p> \"o\" \"0.75" + f, lines(path("triples.nx")).get(0));
		assertEquals("<http://s.org/x> <http://v.org/q> \"o\" \"0.25" + f, lines(path("triples.nx")).get(1));
	}

	@Test
	public void mainOldTakesDampingAndOutput() throws Exception {
		MainOld.main(new String[] { "-i", SAMPLE, "-igz", "-d", "0.3", "-o", path("d3.nx") });
		MainOld.main(new String[] { "-i", SAMPLE, "-igz", "-d", "0.15", "-o", path("d15.nx") });

		assertEquals(27, lines(path("d3.nx")).size());
		// Damping changes the values but not the set of nodes ranked.
		assertEquals(ranks(path("d3.nx")).keySet(), ranks(path("d15.nx")).keySet());
		assertNotEquals(ranks(path("d3.nx")), ranks(path("d15.nx")));
	}

	@Test
	public void namingAuthDoesExtractGraphsJob() throws Exception {
		ExtractGraph.main(new String[] { "-i", SAMPLE, "-igz", "-p", "-o", path("graph.nx") });
		NamingAuth.main(new String[] { "-i", SAMPLE, "-igz", "-p", "-o", path("old.nx") });

		// With -p both tools must write the same lines in the same order.
		assertEquals(lines(path("graph.nx")), lines(path("old.nx")));
	}

	@Test
	public void idRankOldDoesMainOldsJobAndPrintsRankLines() throws Exception {
		MainOld.main(new String[] { "-i", SAMPLE, "-igz", "-s", "2", "-o", path("ranks.nx") });
		IdRankOld.main(new String[] { "-i", SAMPLE, "-igz", "-s", "2", "-o", path("old.nx") });
		// The same -s 2 option must give IdRankOld and MainOld equal rank maps.
		assertEquals(ranks(path("ranks.nx")), ranks(path("old.nx")));

		PrintStream out = new PrintStream(path("line.nx"));
		// Locale.ROOT fixes the decimal point; printResult writes the rank before the node, unlike
		// the [node, rank] files.
		IdRankOld.printResult(out, NumberFormat.getInstance(java.util.Locale.ROOT), new Resource("http://a.org/"), 0.25f);
		out.close();
		assertEquals("\"0.25\"^^<http://www.w3.org/2001/XMLSchema#float> <http://a.org/> .", lines(path("line.nx")).get(0));
	}

	@Test
	public void rewriteNodesReplacesSameAsMembersByHighestRanked() throws Exception {
		// <x/3> also stands as the context; rewriting covers all four positions.
		String data = write("data.nq", "<http://x.org/1> <http://v.org/p> <http://x.org/3> <http://x.org/3> .\n"
				+ "<http://y.org/> <http://v.org/p> \"x\" <http://y.org/> .\n");
		String sameAs = write("sameas.nx", "<http://x.org/1> <http://www.w3.org/2002/07/owl#sameAs> <http://x.org/2> .\n"
				+ "<http://x.org/3> <http://www.w3.org/2002/07/owl#sameAs> <http://x.org/2> .\n");
		// The sameAs rows join <x/1> and <x/3> through <x/2>; <x/3> has no rank, so <x/2> at 0.75
		// beats <x/1> at 0.5.
		String ids = write("ids.nx", "<http://x.org/1> \"0.5\" .\n<http://x.org/2> \"0.75\" .\n");
		RewriteNodes.main(new String[] { "-i", data, "-s", sameAs, "-ra", ids, "-o", path("out.nq") });

		assertEquals("<http://x.org/2> <http://v.org/p> <http://x.org/2> <http://x.org/2> .", lines(path("out.nq")).get(0));
		assertEquals("<http://y.org/> <http://v.org/p> \"x\" <http://y.org/> .", lines(path("out.nq")).get(1));
	}

	@Test
	public void rewriteNodesCountsAMemberWithoutRankAsZero() throws Exception {
		// A triple without context comes back as a triple.
		String data = write("data.nq", "<http://a.org/> <http://v.org/p> <http://c.org/> .\n");
		String sameAs = write("sameas.nx", "<http://a.org/> <http://www.w3.org/2002/07/owl#sameAs> <http://b.org/> .\n"
				+ "<http://c.org/> <http://www.w3.org/2002/07/owl#sameAs> <http://d.org/> .\n");
		String ids = write("ids.nx", "<http://a.org/> \"0.1\" .\n");
		RewriteNodes.main(new String[] { "-i", data, "-s", sameAs, "-ra", ids, "-o", path("out.nq") });

		// <b> has no rank and loses to <a>; <c> and <d> both count 0, so the lexically greatest wins.
		assertEquals("<http://a.org/> <http://v.org/p> <http://d.org/> .", lines(path("out.nq")).get(0));
	}

	@Test
	public void rankTestParsesTheSample() throws Exception {
		// Runs RankTest's sample check inside this suite.
		new RankTest().testRank();
	}
}
