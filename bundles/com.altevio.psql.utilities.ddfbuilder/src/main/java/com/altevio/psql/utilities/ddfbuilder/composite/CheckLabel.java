/*
 * Shows a read-only check mark: a 16-by-16 label carrying the registry's "checked" or "unchecked"
 * image, with a text label beside it. The state changes only through setSelected, because a label
 * takes no clicks and nothing here flips it.
 */
package com.altevio.psql.utilities.ddfbuilder.composite;

import com.altevio.psql.utilities.ddfbuilder.util.ImageMgr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CheckLabel extends Composite {
	boolean b_selected;
	Label m_check;
	Label m_text;

	private Image unchecked_icon;
	private Image checked_icon;

	public CheckLabel(Composite parent, int style) {
		super(parent, style);

		GridLayout l_layout = new GridLayout(2, false);
		l_layout.marginHeight = 0;
		l_layout.marginWidth = 0;

		super.setLayout(l_layout);

		m_check = new Label(this, SWT.CENTER);

		GridData l_checklabeldata = new GridData();
		l_checklabeldata.heightHint = 16;
		l_checklabeldata.widthHint = 16;

		m_check.setLayoutData(l_checklabeldata);

		unchecked_icon = ImageMgr.getImageRegistry().get("unchecked"); //$NON-NLS-1$
		checked_icon = ImageMgr.getImageRegistry().get("checked"); //$NON-NLS-1$

		// Called after the icons load, so the mark starts unchecked. m_text does not exist yet,
		// which is fine because setSelected touches only m_check.
		setSelected(false);

		m_text = new Label(this, SWT.LEFT);
		m_text.setSize(100, 12);
	}

	/**
	 * Enables or disables the two child labels without storing the flag.
	 */
	public void setEnabled(boolean b_enabled) {
		m_check.setEnabled(b_enabled);
		m_text.setEnabled(b_enabled);
	}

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
