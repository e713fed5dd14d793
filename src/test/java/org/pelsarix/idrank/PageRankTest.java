/*
 * Checks the two PageRank implementations against each other and against PageRankOld on a
 * four-node graph written to a temporary folder. pageRank runs PageRank into a callback that
 * collects a Map of node to rank.
 */
package org.pelsarix.idrank;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelsarix.idrank.pagerank.OnDiskPageRank;
import org.pelsarix.idrank.pagerank.PageRank;
import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.NxParser;

public class PageRankTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Links sorted on source; <d> has no out-links, <a> no in-links.
	 */
	static final String GRAPH = "<a> <b> .\n<a> <c> .\n<b> <c> .\n<c> <b> .\n<c> <d> .\n";

	/**
	 * GRAPH's links turned round and sorted on target, as OnDiskPageRank wants its invgraph.
	 */
	static final String INV_GRAPH = "<b> <a> .\n<b> <c> .\n<c> <a> .\n<c> <b> .\n<d> <c> .\n";

	OnDiskPageRankTest.CallbackPageRank pageRank(File graph, boolean gz, int iterations, float damping)
			throws Exception {
		OnDiskPageRankTest.CallbackPageRank ranks = new OnDiskPageRankTest.CallbackPageRank();
		new PageRank(new PageRank.ResetableNxInput(graph.getPath(), gz), iterations, damping).process(ranks);
		return ranks;
	}

	@Test
	public void pageRankAgreesWithPageRankOldAndSumsToOne() throws Exception {
		File graph = new File(JobsTest.write(tmp.getRoot(), "graph.nx", GRAPH));
		// Damping 0.15 for PageRank; PageRankOld is given only -r 10, no damping.
		Map<Node, Double> ranks = pageRank(graph, false, 10, 0.15f).inmemRanks;

		File old = tmp.newFile("old.nx");
		PageRankOld.main(new String[] { "-i", graph.getPath(), "-r", "10", "-o", old.getPath() });

		int n = 0;
		for (Node[] nx : new NxParser(new FileInputStream(old))) {
			// PageRankOld writes each row as [rank, node], the other way round from PageRank.
			assertEquals(Double.parseDouble(nx[0].toString()), ranks.get(nx[1]), 1e-6);
			n++;
		}
		double sum = 0;
		for (double rank : ranks.values())
			sum += rank;
		assertEquals(4, n);
		assertEquals(4, ranks.size());
		assertEquals(1, sum, 1e-6);
	}

	@Test(expected = FileNotFoundException.class)
	public void missingGraphFileThrowsForTheToolsToReport() throws Exception {
		new PageRank.ResetableNxInput(new File(tmp.getRoot(), "missing.nx").getPath(), false);
	}

	@Test
	public void onDiskPageRankAgreesWithPageRank() throws Exception {
		// OnDiskPageRankTest takes its paths from static fields, set here before its own test
		// runs.
		OnDiskPageRankTest.GRAPH = JobsTest.write(tmp.getRoot(), "graph.nx.gz", GRAPH);
		OnDiskPageRankTest.INV_GRAPH = JobsTest.write(tmp.getRoot(), "invgraph.nx.gz", INV_GRAPH);
		OnDiskPageRankTest.OUT_RANKS = new File(tmp.getRoot(), "ranks.nx.gz").getPath();
		new OnDiskPageRankTest().testOnDiskVsInMemoryRank();

		Map<Node, Double> ranks = pageRank(new File(OnDiskPageRankTest.GRAPH), true,
				OnDiskPageRank._rank_iterations, (float) (1 - OnDiskPageRank._damping)).inmemRanks;
		int n = 0;
		for (Node[] nx : new NxParser(new GZIPInputStream(new FileInputStream(OnDiskPageRankTest.OUT_RANKS)))) {
			// OnDiskPageRank's gzipped output is [node, rank], each within 1e-6 of the in-memory
			// rank.
			assertEquals(ranks.get(nx[0]), Double.parseDouble(nx[1].toString()), 1e-6);
			n++;
		}
		assertEquals(4, n);
	}
}
