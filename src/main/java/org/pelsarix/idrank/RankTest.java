/*
 * Checks only that a gzipped N-Quads sample file parses to the end; any exception, including a
 * ParseException, fails the test.
 */
package org.pelsarix.idrank;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import org.semanticweb.yars.nx.parser.NxParser;

public class RankTest extends TestCase {
	public void testRank() throws Exception {
		InputStream is = new GZIPInputStream(new FileInputStream("test/timbl012.nq.gz"));
		NxParser nxp = new NxParser(is);
		while (nxp.hasNext()) {
			nxp.next();
		}
		is.close();
	}
}
