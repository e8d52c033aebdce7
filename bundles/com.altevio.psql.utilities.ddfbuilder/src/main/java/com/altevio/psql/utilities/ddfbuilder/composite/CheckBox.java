/*
 * Draws a check box from a 16-by-16 push button whose image switches between the registry's
 * "checked" and "unchecked" images, with a text label beside it. The selected state lives in
 * b_selected and shows only through that image. setSelected updates both the field and the image,
 * and setActive(true) makes button clicks flip the state.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckBox extends Composite {
	boolean b_selected;
	Button m_check;
	Label m_text;
	boolean b_enabled = true;

	private Image unchecked_icon;
	private Image checked_icon;

	public CheckBox(Composite parent, int style) {
		super(parent, style);

		GridLayout l_layout = new GridLayout(2, false);
		l_layout.marginHeight = 0;
		l_layout.marginWidth = 0;

		super.setLayout(l_layout);

		// No SWT.CHECK style is used, so the button has no native check mark; its state appears
		// only through the image that setSelected sets.
		m_check = new Button(this, SWT.CENTER);

		GridData l_checkboxdata = new GridData();
		l_checkboxdata.heightHint = 16;
		l_checkboxdata.widthHint = 16;

		m_check.setLayoutData(l_checkboxdata);

		unchecked_icon = ImageMgr.getImageRegistry().get("unchecked"); //$NON-NLS-1$
		checked_icon = ImageMgr.getImageRegistry().get("checked"); //$NON-NLS-1$

		// Runs after both icons are loaded, so the box starts with the unchecked image.
		setSelected(false);

		m_text = new Label(this, SWT.LEFT);
		m_text.setSize(100, 12);
	}

	public void addSelectionListener(SelectionListener l) {
		m_check.addSelectionListener(l);
	}

	public void removeSelectionListener(SelectionListener l) {
		m_check.removeSelectionListener(l);
	}

	/**
	 * With true, each click flips b_selected through setSelected. False adds nothing and leaves in
	 * place any listener added earlier.
	 */
	public void setActive(boolean b_active) {
		if (b_active) {
			m_check.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					setSelected(!b_selected);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
				}

			});
		}
	}

	public boolean isSelected() {
		return b_selected;
	}

	public void setEnabled(boolean b_enabled) {
		m_check.setEnabled(b_enabled);
		m_text.setEnabled(b_enabled);

		this.b_enabled = b_enabled;
	}

	public boolean isEnabled() {
		return this.b_enabled;
	}

	/**
	 * Changes only the field and the image; no selection listener is notified.
	 */
	public void setSelected(boolean b_selected) {
		this.b_selected = b_selected;

		if (b_selected) {
			m_check.setImage(checked_icon);
		} else {
			m_check.setImage(unchecked_icon);
		}

		m_check.redraw();
		super.redraw();
	}

	public void setText(String s) {
		m_text.setText(s);
	}
}
