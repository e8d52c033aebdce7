package com.altevio.utilities.guipaadm;

import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * An entry control for a code made of a fixed number of segments of a fixed length, such as
 * ABCDE-FGHIJ-..., one text field per segment, optionally shown after a fixed prefix. Only the
 * characters of the given alphabet may be entered (letters are taken in upper case); any other is
 * refused with a VetoEvent. After each change a ValidationEvent tells whether every segment is
 * full. The focus moves on to the next segment when one is full.
 */
public class SegmentedTextEntry extends Composite {

	private Text[] segments;
	private int segmentLength;
	private String alphabet;
	private List<TextChangeListener> listeners = new ArrayList<TextChangeListener>();

	public SegmentedTextEntry(Composite parent, int segmentCount, int segmentLength, String alphabet) {
		this(parent, segmentCount, segmentLength, alphabet, null);
	}

	public SegmentedTextEntry(Composite parent, int segmentCount, int segmentLength, String alphabet, String prefix) {
		super(parent, SWT.NONE);
		this.segmentLength = segmentLength;
		this.alphabet = alphabet;

		GridLayout gl = new GridLayout(2 * segmentCount - 1 + (prefix != null ? 1 : 0), false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 3;
		setLayout(gl);

		if (prefix != null) {
			new Label(this, SWT.NONE).setText(prefix);
		}

		// Wide enough for a segment of the widest character.
		GC gc = new GC(this);
		int charWidth = 0;
		for (int i = 0; i < alphabet.length(); i++) {
			charWidth = Math.max(charWidth, gc.textExtent(alphabet.substring(i, i + 1)).x);
		}
		int widthHint = charWidth * segmentLength;
		gc.dispose();

		segments = new Text[segmentCount];
		for (int i = 0; i < segmentCount; i++) {
			if (i > 0) {
				new Label(this, SWT.NONE).setText("-");
			}
			Text segment = new Text(this, SWT.BORDER | SWT.SINGLE);
			segment.setTextLimit(segmentLength);
			GridData gd = new GridData();
			gd.widthHint = widthHint;
			segment.setLayoutData(gd);
			segment.addVerifyListener(this::verifyText);
			segment.addModifyListener(this::textModified);
			segments[i] = segment;
		}
	}

	public void addTextChangedListener(TextChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Returns the characters of all segments, without separators and prefix.
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Text segment : segments) {
			sb.append(segment.getText());
		}
		return sb.toString();
	}

	public void clear() {
		for (Text segment : segments) {
			segment.setText("");
		}
	}

	public void grabFocus() {
		segments[0].setFocus();
	}

	private void verifyText(VerifyEvent e) {
		String change = e.text.toUpperCase(Locale.ROOT);
		String reason = null;
		for (int i = 0; i < change.length() && reason == null; i++) {
			if (alphabet.indexOf(change.charAt(i)) < 0) {
				reason = MessageCatalog.getMsg("SegmentedTextEntry.InvalidChar", String.valueOf(change.charAt(i)));
			}
		}
		if (reason == null) {
			e.text = change;
		} else {
			e.doit = false;
		}
		VetoEvent event = new VetoEvent(this, reason != null, reason);
		for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners)) {
			listener.vetoEventOccurred(event);
		}
	}

	private void textModified(ModifyEvent e) {
		Text segment = (Text) e.widget;
		for (int i = 0; i < segments.length - 1; i++) {
			if (segments[i] == segment && segment.isFocusControl() && segment.getText().length() == segmentLength) {
				segments[i + 1].setFocus();
				segments[i + 1].selectAll();
			}
		}

		boolean complete = true;
		for (Text s : segments) {
			complete &= s.getText().length() == segmentLength;
		}
		ValidationEvent event = new ValidationEvent(this, complete, null);
		for (TextChangeListener listener : new ArrayList<TextChangeListener>(listeners)) {
			listener.validationEventOccurred(event);
		}
	}
}
