/*
 * Carries an editor text selection as an ITextSelection. The Point holds the offset in x and the
 * length in y, alongside the selected line's text, a start line and a source number. The shorter
 * constructors default the source to 1 and the line to -1, and getEndLine always throws
 * UnsupportedOperationException, so callers must not rely on it.
 */
package com.altevio.psql.utilities.ddfbuilder.util;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.graphics.Point;

public class RDTextSelection implements ITextSelection {

	private Point selectionPoint;
	private String selection;
	private int lineNumber;
	
	private int source;
	
	public RDTextSelection(Point currentSelection, String currentLine, int lineNumber, int source) {
		
		this.selectionPoint = currentSelection;
		this.selection = currentLine;
		this.lineNumber = lineNumber;
		
		this.source = source;
	}
	
	public RDTextSelection(Point currentSelection, String currentLine, int lineNumber) {
		this(currentSelection, currentLine, lineNumber, 1);
	}
	
	public RDTextSelection(Point currentSelection, String currentLine) {
		this(currentSelection, currentLine, -1);

	}

	public int getLength() {
		return this.selectionPoint.y;
	}

	public int getOffset() {
		return this.selectionPoint.x;
	}

	public String getText() {
		return this.selection;
	}

	/**
	 * Emptiness depends only on a zero length, whatever the offset or text.
	 */
	public boolean isEmpty() {		
		if(this.selectionPoint.y == 0) {
			return true;
		}
		
		return false;
	}

	public int getEndLine() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getStartLine() {
		return this.lineNumber;
	}

	public int getSource() {
		return this.source;
	}
}
