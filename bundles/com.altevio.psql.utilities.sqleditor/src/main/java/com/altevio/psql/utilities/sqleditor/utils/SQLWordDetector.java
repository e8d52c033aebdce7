package com.altevio.psql.utilities.sqleditor.utils;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * SQL words: a letter, _ or $ first, then letters, digits, _, $ and #.
 */
public class SQLWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		return Character.isLetter(c) || c == '_' || c == '$';
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
