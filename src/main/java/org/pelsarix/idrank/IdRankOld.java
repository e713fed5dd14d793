package org.pelsarix.idrank;

import java.io.IOException;
import java.io.PrintStream;
import java.text.NumberFormat;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.ParseException;

public class IdRankOld {

	/**
	 * Never assigned, so it stays null.
	 */
	static String TMPNAME;
	
	public static void main( String[] args ) throws ParseException, IOException {
		// Every call to main throws an Error, so this entry point never runs any ranking.
		throw new Error("Unresolved compilation problems: \n\tNodeBlockOutputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tThe method getNamingAuthority(TldManager, Map<Resource,Resource>, Resource, boolean) is undefined for the type NamingAuth\n\tThe method getNamingAuthority(TldManager, Map<Resource,Resource>, Resource, boolean) is undefined for the type NamingAuth\n\tNodeBlockInputStream cannot be resolved to a type\n\tNodeBlockInputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tSorter cannot be resolved\n\tNodeBlockInputStream cannot be resolved to a type\n\tQuadStringScanIterator cannot be resolved to a type\n\tQuadStringScanIterator cannot be resolved to a type\n");
	}
	
	public static void printResult( PrintStream out, NumberFormat fmt,
			Node n, float f) {
	}
	
}
