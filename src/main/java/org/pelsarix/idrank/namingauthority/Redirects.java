/*
 * Plain String map from a looked-up URI to its redirect target, read by NamingAuthority.
 */
package org.pelsarix.idrank.namingauthority;

import java.util.HashMap;

/**
 * Maps each looked-up URI to the URI it redirected to, both as plain strings.
 */
public class Redirects extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
