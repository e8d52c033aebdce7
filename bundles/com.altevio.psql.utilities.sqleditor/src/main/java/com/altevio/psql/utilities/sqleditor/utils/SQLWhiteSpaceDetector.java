/*
 * Treats exactly the characters Character.isWhitespace accepts as SQL whitespace.
 */
package com.altevio.psql.utilities.sqleditor.utils;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class SQLWhiteSpaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
