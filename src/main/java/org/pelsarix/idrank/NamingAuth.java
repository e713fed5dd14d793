package org.pelsarix.idrank;

import java.io.IOException;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.parser.ParseException;

public class NamingAuth {

	static Logger _log;

	static String TMPNAME;

	public static void main(String[] args) throws ParseException, IOException {
		// Every call to main throws an Error; _log and TMPNAME are never assigned and stay null.
		throw new Error("Unresolved compilation problems: \n\tNodeBlockOutputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tThe constructor NamingAuthority(Redirects) is undefined\n\tNodeBlockInputStream cannot be resolved to a type\n\tNodeBlockInputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tNodeBlockOutputStream cannot be resolved to a type\n\tSorter cannot be resolved\n\tNodeBlockInputStream cannot be resolved to a type\n\tQuadStringScanIterator cannot be resolved to a type\n\tQuadStringScanIterator cannot be resolved to a type\n");
	}

}
