/*
 * Splits the part of a URL after the first '?' and before the first '#' into name/value pairs and
 * URL-decodes each side.
 */
package com.zenmerex.libnews.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the query parameters of a URL.
 */
public class HttpRequestParser {

	/**
	 * The parameters of url's query as name to value (URL-decoded, case kept). Never null: a null
	 * url or one without '?' gives an empty map. A name without '=' maps to "".
	 */
	public static Map<String, String> URLRequest(String url) {
		// A LinkedHashMap keeps names in first-appearance order; a repeated name keeps its first
		// position but takes the last value, so "?a=1&b&a=2" gives {a=2, b=""}.
		Map<String, String> result = new LinkedHashMap<>();
		if (url == null) {
			return result;
		}
		int q = url.indexOf('?');
		if (q < 0) {
			return result;
		}
		String query = url.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// Pairs with an empty name, such as "=x", are dropped, as are empty pieces from "&&".
			if (name.length() == 0) {
				continue;
			}
			result.put(decode(name), decode(value));
		}
		return result;
	}

	/**
	 * URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters; a malformed escape
	 * such as "%zz" makes it throw, and then the raw text is kept instead.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
