/*
 * Holds an entry point that hands its arguments to MainOld, and a helper that prints one rank as
 * an N3 line with the rank first.
 */
package org.pelsarix.idrank;

import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.NumericLiteral;
import org.semanticweb.yars.nx.parser.ParseException;

public class IdRankOld {

	static String TMPNAME;
	
	public static void main( String[] args ) throws ParseException, IOException {
		// The older entry for MainOld's job: naming authority, PageRank and identifier rank.
		MainOld.main(args);
	}
	
	/**
	 * For f = 0.5 formatted as "0.5", this prints "0.5" typed with the float datatype's N3 form,
	 * then the node's N3, then " .".
	 */
	public static void printResult( PrintStream out, NumberFormat fmt,
			Node n, float f) {
		out.println("\"" + fmt.format(f) + "\"^^" + NumericLiteral.FLOAT.toN3() + " "
				+ n.toN3() + " .");
	}
	
}
