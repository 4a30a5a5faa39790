/*
 * Normalises the input character by character into the standard alphabet, checks padding and
 * length, and hands the result to android.util.Base64.
 */
package com.zenmerex.libnews.utils;

import android.util.Base64;

/**
 * Decodes the base64 commands pages send to the app. Both the standard and the URL-safe alphabet
 * are accepted, a space stands for '+' (a query parameter decodes '+' to a space), line breaks are
 * ignored and missing padding is added.
 */
public class MyBase64 {

	/**
	 * @throws IllegalArgumentException when s is null or not base64
	 */
	public static byte[] base64ToByteArray(String s) {
		if (s == null) {
			throw new IllegalArgumentException("base64 string is null");
		}
		StringBuilder sb = new StringBuilder(s.length() + 3);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Spaces and '-' both become '+', and '_' becomes '/'; any other character outside the
			// alphabet throws, so a stray character is never silently dropped.
			if (c == ' ') {
				sb.append('+');
			} else if (c == '-') {
				sb.append('+');
			} else if (c == '_') {
				sb.append('/');
			} else if (c == '\r' || c == '\n' || c == '\t') {
				// skipped
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '+' || c == '/' || c == '=') {
				sb.append(c);
			} else {
				throw new IllegalArgumentException("Illegal base64 character: " + c);
			}
		}
		// '=' only at the end
		int firstPad = sb.indexOf("=");
		if (firstPad >= 0) {
			for (int i = firstPad; i < sb.length(); i++) {
				if (sb.charAt(i) != '=') {
					throw new IllegalArgumentException("Illegal base64 padding");
				}
			}
			sb.setLength(firstPad);
		}
		// After stripping, a length of 1 mod 4 cannot hold whole bytes and is rejected; 2 or 3 mod
		// 4 get two or one '='. Example: "abcd" stays, "abc" becomes "abc=", "ab" becomes "ab==",
		// and "abcde" throws.
		int rem = sb.length() % 4;
		if (rem == 1) {
			throw new IllegalArgumentException("Illegal base64 length");
		}
		if (rem != 0) {
			for (int i = rem; i < 4; i++) {
				sb.append('=');
			}
		}
		// Base64.decode throws IllegalArgumentException itself on input it cannot decode, which
		// keeps the documented contract.
		return Base64.decode(sb.toString(), Base64.DEFAULT);
	}
}
