/*
 * Presents a scrolled panel that edits the attribute flags of one BtrieveKey: modifiable,
 * duplicates as repeating or linked, and null key for any or all segments. setInput copies the
 * key's flags into the checkboxes and radios. apply folds the widget state back into a single
 * flags value, sets it on that same key object and returns it. setInput must come before apply,
 * since clear sets m_key to null. The listeners enable each pair of radios only while its parent
 * checkbox is checked.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.composite.CheckBox;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveKey;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class EditKeyComposite extends ScrolledComposite {
  
  /**
   * The object that apply writes into; it is set by setInput and reset to null by clear.
   */
  BtrieveKey m_key;
  
  CheckBox m_dups;
  Button m_linkeddups;
  Button m_repeatdups;
  CheckBox m_mod;
  CheckBox m_nullkey;
  Button m_allsegsnull;
  Button m_anysegnull;

	/**
	 * Leaves every box unchecked and every sub-radio disabled and deselected; apply must not be
	 * called again until setInput supplies a key.
	 */
	public void clear() {
		m_key = null;
		
		m_mod.setSelected(false);

    m_dups.setSelected(false);
    m_linkeddups.setSelection(false);
    m_repeatdups.setSelection(false);

		m_nullkey.setSelected(false);
		m_allsegsnull.setSelection(false);
		m_anysegnull.setSelection(false);
    m_allsegsnull.setEnabled(false);
    m_anysegnull.setEnabled(false);

		m_linkeddups.setEnabled(false);
		m_repeatdups.setEnabled(false);
	}

	public void setInput(BtrieveKey key) {
		m_key = key;
		
		// Either duplicate kind checks Duplicates and enables both radios; each radio then mirrors
		// its own flag.
		if (key.hasLinkedDups() || key.hasRepeatingDuplicates()) {
			m_dups.setSelected(true);
			m_linkeddups.setEnabled(true);
			m_repeatdups.setEnabled(true);
			
			if (key.hasLinkedDups()) {
				m_linkeddups.setSelection(true);
			}
			else {
				m_linkeddups.setSelection(false);
			}
			
			if (key.hasRepeatingDuplicates()) {
				m_repeatdups.setSelection(true);
			}
			else {
				m_repeatdups.setSelection(false);
			}
		}
		else {
	    m_dups.setSelected(false);
	    m_linkeddups.setSelection(false);
	    m_repeatdups.setSelection(false);
	    m_linkeddups.setEnabled(false);
	    m_repeatdups.setEnabled(false);
		}
		
		if (key.hasModifyableKeyValues()) {
			m_mod.setSelected(true);
		}
		else {
			m_mod.setSelected(false);
		}
		
		// Handled like the duplicates: either null option checks Null Key, enables both radios and
		// selects the matching radios.
		if (key.hasNullKeyAnySegment() || key.hasNullKeyForAllSegments()) {
			m_nullkey.setSelected(true);
      m_allsegsnull.setEnabled(true);
      m_anysegnull.setEnabled(true);
      if (key.hasNullKeyAnySegment()) {
        m_anysegnull.setSelection(true);
      }
      else {
        m_anysegnull.setSelection(false);
      }
      if (key.hasNullKeyForAllSegments()) {
        m_allsegsnull.setSelection(true);
      }
      else {
        m_allsegsnull.setSelection(false);
      }
		}
		else {
			m_nullkey.setSelected(false);
      m_allsegsnull.setSelection(false);
      m_anysegnull.setSelection(false);
      m_allsegsnull.setEnabled(false);
      m_anysegnull.setEnabled(false);
		}
	}

	public BtrieveKey apply() {
		// Built up from zero, so only these five bits come from the widgets; for example,
		// Modifiable plus Linked Duplicates gives DUP | MOD.
		int flags = 0;
		// linked duplicates
		if (m_linkeddups.getSelection()) {
			flags |= BtrieveSegment.DUP;
		}
		// modifiable key values
		if (m_mod.isSelected()) {
			flags |= BtrieveSegment.MOD;
		}
		// repeating duplicates
		if (m_repeatdups.getSelection()) {
			flags |= BtrieveSegment.REPEAT_DUPS_KEY;
		}
		// null key for all segments
		if (m_nullkey.isSelected() && m_allsegsnull.getSelection()) {
			flags |= BtrieveSegment.NUL;
		}
		// null key for any segment
		if (m_nullkey.isSelected() && m_anysegnull.getSelection()) {
			// The Any Segment choice is stored as MANUAL_KEY.
			flags |= BtrieveSegment.MANUAL_KEY;
		}

		m_key.setFlags(flags);
		return m_key;
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the first checkbox, and true is returned without checking whether it took
		// focus.
		m_mod.setFocus();
		return true;
	}

	public void setEnabled(boolean enabled) {
		// Every control is set alike, regardless of whether its parent checkbox is checked, unlike
		// in the listeners.
		m_mod.setEnabled(enabled);
		m_dups.setEnabled(enabled);
		m_linkeddups.setEnabled(enabled);
		m_repeatdups.setEnabled(enabled);
		m_nullkey.setEnabled(enabled);
		m_allsegsnull.setEnabled(enabled);
		m_anysegnull.setEnabled(enabled);
	}

	public EditKeyComposite(Composite parent, int style) {
		// The style argument is not used: the panel always scrolls both ways, and the parent's
		// layout is replaced with a FillLayout.
		super (parent, SWT.H_SCROLL|SWT.V_SCROLL);
		
    // set the layout
		parent.setLayout(new FillLayout());
    
    // Define the contents of the scrolled composite.
    final Composite c = new Composite(this, SWT.NONE);
    // This composite is the scrolled content; every control below is placed in it or in its
    // sub-boxes.
    c.setLayout (new GridLayout(1, true));
    c.setLayoutData (new GridData(GridData.FILL_BOTH));

    m_mod = new CheckBox(c, SWT.NONE);
    m_mod.setText(Messages.EditKeyComposite_Modifiable);
    m_mod.setActive(true);

    m_dups = new CheckBox(c, SWT.NONE);
    m_dups.setText(Messages.EditKeyComposite_Duplicates);
    m_dups.setActive(true);
    
    final Composite dupBox = new Composite(c, SWT.NONE);
    GridLayout gl1 = new GridLayout(1, true);
    gl1.marginHeight = 5;
    gl1.marginWidth = 15;
    dupBox.setLayout(gl1);
    GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
    dupBox.setLayoutData(gd2);
    
    m_repeatdups = new Button(dupBox, SWT.RADIO);
    m_repeatdups.setText(Messages.EditKeyComposite_RepeatingDuplicates);
    m_repeatdups.setEnabled(false);
    
    m_linkeddups = new Button(dupBox, SWT.RADIO);
    m_linkeddups.setText(Messages.EditKeyComposite_LinkedDuplicates);
    m_linkeddups.setEnabled(false);
    
    // Checking selects Repeating Duplicates as the default; unchecking clears and disables both
    // radios.
    m_dups.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean enabled = m_dups.isSelected();
        m_linkeddups.setEnabled(enabled);
        m_repeatdups.setEnabled(enabled);
        m_linkeddups.setSelection(false);
        // Checking resets the choice to repeating duplicates; unchecking clears both radios.
        m_repeatdups.setSelection(enabled);
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });

    m_nullkey = new CheckBox(c, SWT.NONE);
    m_nullkey.setText(Messages.EditKeyComposite_NullKey);
    m_nullkey.setActive(true);

    final Composite nullsegBox = new Composite(c, SWT.NONE);
    GridLayout gl2 = new GridLayout(1, true);
    gl2.marginHeight = 5;
    gl2.marginWidth = 15;
    nullsegBox.setLayout(gl2);
    GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
    nullsegBox.setLayoutData(gd3);
    
    m_anysegnull = new Button(nullsegBox, SWT.RADIO);
    m_anysegnull.setText(Messages.EditKeyComposite_AnySegment);
    m_anysegnull.setEnabled(false);
    m_allsegsnull = new Button(nullsegBox, SWT.RADIO);
    m_allsegsnull.setText(Messages.EditKeyComposite_AllSegments);
    m_allsegsnull.setEnabled(false);

    // Both checking and unchecking reset the choice to Any Segment, and the radios are enabled
    // only while the box is checked.
    m_nullkey.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean enabled = m_nullkey.isSelected();
        m_allsegsnull.setEnabled(enabled);
        m_anysegnull.setEnabled(enabled);
        m_allsegsnull.setSelection(false);
        m_anysegnull.setSelection(true);
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });

    // This listener and the next keep the two null radios exclusive, each setting the other to the
    // opposite of its own state.
    m_allsegsnull.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean sel = m_allsegsnull.getSelection();
        m_anysegnull.setSelection(!sel);
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
    
    m_anysegnull.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean sel = m_anysegnull.getSelection();
        m_allsegsnull.setSelection(!sel);
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
    
    // set the content to the scrolled composite
    this.setContent(c);
    // let the content fill the scrolled area
    this.setExpandHorizontal(true);
    this.setExpandVertical(true);
    // set the minimum width and height of the scrolled composite
    Point size = c.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // The minimum is the content's natural size, so scrollbars appear once the visible area is
    // smaller than that.
    this.setMinWidth(size.x);
    this.setMinHeight(size.y);

  }

}
