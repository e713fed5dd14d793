package org.pelsarix.idrank;

import java.io.IOException;
import java.util.logging.Logger;

import org.semanticweb.yars.nx.parser.ParseException;

public class NamingAuth {

	static Logger _log;

	static String TMPNAME;

	public static void main(String[] args) throws ParseException, IOException {
		// The older entry for ExtractGraph's job; _log and TMPNAME are never assigned and stay null.
		ExtractGraph.main(args);
	}

}
