package org.pelsarix.idrank;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.Node;
import org.semanticweb.yars.nx.parser.ParseException;

import unnamed.SameAsList;

public class RewriteNodes {

	Logger _log;
	
	public RewriteNodes(){
		throw new Error("Unresolved compilation problems: \n\tThe import org.semanticweb.yars2.reasoning cannot be resolved\n\tSameAsList cannot be resolved to a type\n\tSameAsList cannot be resolved to a type\n\tSameAsList cannot be resolved to a type\n");
	}
	
	public static void main(String[] args) throws ParseException, IOException {
		throw new Error("Unresolved compilation problems: \n\tSameAsList cannot be resolved to a type\n\tSameAsList cannot be resolved to a type\n");
	}
	
	public void rewrite(InputStream in, PrintStream out, SameAsList sal, Comparator<Node> comp) throws ParseException, IOException{
		throw new Error("Unresolved compilation problem: \n\tSameAsList cannot be resolved to a type\n");
	}
}
