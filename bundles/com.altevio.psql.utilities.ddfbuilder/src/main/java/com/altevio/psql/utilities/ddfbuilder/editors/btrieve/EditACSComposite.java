/*
 * Builds an SWT panel where a checkbox turns on a collation table for a file, and the user then
 * picks one of two sources. One source is a custom table that Browse reads from a local file into
 * m_acsEntry. The other is a named record from the collation configuration file on the server,
 * chosen in a combo. Checking the box calls fillISRCombo, which reads every record of that file
 * through BtrieveAccess into m_isrTable and lists the names. getACS returns null, the file bytes
 * or the chosen record's bytes, depending on the checkbox and radios. setModel must be called
 * before the box is first checked, because fillISRCombo reads the server and database names from
 * m_model.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveException;
import com.altevio.psql.utilities.ddfbuilder.composite.CheckBox;
import com.altevio.psql.utilities.ddfbuilder.data.FileSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import pervasive.database.DBURI;
import pervasive.database.PsqlIOException;

public class EditACSComposite extends Composite {
  
  /**
   * The two radio buttons pick the source; each radio's listener clears the other, so at most one
   * is selected.
   */
  Button	m_acsRadio, m_isrRadio;
	Combo m_isrCombo;
	Text   m_acsText;
	Button	m_acsBrowse;
	CheckBox m_acsCheckBox;
	String		m_acsName;
	/**
	 * getACS returns this same array, not a copy, so a later Browse changes bytes a caller already
	 * holds.
	 */
	byte[]      m_acsEntry = new byte[265]; /* one acs entry size */
	/**
	 * Maps each record's 12-byte name to its record; it stays null until fillISRCombo first
	 * succeeds.
	 */
	Hashtable<String, ISR>    m_isrTable = null;
	BtrieveFileDataModel m_model;
  
	/**
	 * Opened on the server and database named by m_model, not on the local disk.
	 */
	private static final String ISR_FILE = "C:\\pvsw\\bin\\collate.cfg";
	
	// Position of PVSW_ENUS00437_0 in the ISR list.  If the list changes order, adjust this value.
	private static int PVSW_ENUS00437_0 = 4;
	
  String[] isrList = {
  		"PVSW_DEDE00850_0",
  		"PVSW_DEDE00850_1",
  		"PVSW_DEDE00437_0",
  		"PVSW_DEDE00437_1",
  		"PVSW_ENUS00437_0",
  		"PVSW_ENUS00437_1",
  		"PVSW_ESES00850_0",
  		"PVSW_ESES00437_0",
  		"PVSW_FRFR00850_0",
  		"PVSW_FRFR00850_1",
  		"PVSW_FRFR00437_0",
  		"PVSW_FRFR00437_1",
  		"PVSW_HUHU00852_0",
  		"PVSW_JPJP00932_1",
  		"PVSW_JPJP00932_2",
  		"PVSW_JPJP00932_0",
  		"PVSW_ENUS01252_0",
  		"PVSW_ENUS01252_1",
  		"PVSW_PTPT01252_0",
  		"PVSW_FRFR01252_0",
  		"PVSW_FRFR01252_1",
  		"PVSW_ESES01252n0",
  		"PVSW_ESES01252_0",
  		"PVSW_GRGR01253_0",
  		"PVSW_ESES00850n0",
  		"PVSW_ESES00437n0",
  		"MSFT_ENUS01252_0",
  		"MSFT_FRFR01252_0",
  		"MSFT_ESTR01252_0",
  		"MSFT_HUHU01250_0"
  };
  
  /**
   * Static, so every instance shares the last chosen folder as the dialog's start folder; the
   * empty start value leaves the choice to the dialog.
   */
  static String m_currentPath = "";


	
	/**
	 * Enabling restores the state implied by the checkbox and radios instead of turning everything
	 * on; for example, checked with the ISR radio selected enables both radios and the combo but
	 * leaves the text field and Browse disabled.
	 */
	public void setEnabled(boolean enabled) {
    
    if (!enabled) {
      m_acsCheckBox.setEnabled(false);
      m_acsRadio.setEnabled(false);
      m_isrRadio.setEnabled(false);
      m_isrCombo.setEnabled(false);
      m_acsText.setEnabled(false);
      m_acsBrowse.setEnabled(false);
    }
    else {
      m_acsCheckBox.setEnabled(true);
      
      if (!m_acsCheckBox.isSelected()) {
        m_acsRadio.setEnabled(false);
        m_isrRadio.setEnabled(false);
        m_acsText.setEnabled(false);
        m_acsBrowse.setEnabled(false);
        m_isrCombo.setEnabled(false);
      }
      else {
        m_acsRadio.setEnabled(true);
        m_isrRadio.setEnabled(true);
        if (m_acsRadio.getSelection()) {
          m_acsText.setEnabled(true);
          m_acsBrowse.setEnabled(true);
          m_isrCombo.setEnabled(false);
        }
        else {
          m_acsText.setEnabled(false);
          m_acsBrowse.setEnabled(false);
          m_isrCombo.setEnabled(true);
        }
      }
    }
	}

  /*
   * Get the ACS, either the custom ACS read from a file or the contents of the
   * selected ISR.
   * 
   * @return null means no value for ACS or unchecked for ACS
   */
	public byte[] getACS() {
	  // If unchecked, it means "no ACS", a null array.
		if (!m_acsCheckBox.isSelected()) {
			return null;
		}
		
		// If checked and the custom radio selected, return the ACS as read from the file.
		if (m_acsRadio.getSelection()) {
			return m_acsEntry;
		}
		
		// If checked and ISR radio selected, return the ACS as read from the table.
		if (m_isrRadio.getSelection()) {
			// Precondition: fillISRCombo has filled m_isrTable and the combo text is one of its
			// keys. Otherwise there is no ACS and null is returned.
			ISR isr = (m_isrTable == null) ? null : m_isrTable.get(m_isrCombo.getText());
			return (isr == null) ? null : isr.m_data;
		}
		
		// If checked with neither radio selected, return a null.
		return null;
	}

	/**
	 * The first byte of a valid ACS entry is always 172
	 * @return boolean
	 */
	public boolean isValidACS() {
		// The mask turns the signed byte into 0–255; without it the byte 172 would read as -84 and
		// never match.
		if ((m_acsEntry[0] & 0xFF) == 172) {
			return true;
		}
		return false;
	}
	
	/**
	 * The sub-box has five columns: the first row holds a radio, a label, a text field spanning
	 * two columns and Browse, and the second row holds a radio, a label and the combo; all of
	 * these start disabled.
	 */
	public EditACSComposite(Composite parent, int style) {
		super (parent, style);
		
		setLayout (new GridLayout(1, true));
    setLayoutData (new GridData(GridData.FILL_BOTH));

    m_acsCheckBox = new CheckBox(this, SWT.NONE);
    m_acsCheckBox.setText(Messages.EditACSComposite_AltCollatingSequence);
    m_acsCheckBox.setActive(true);
      
    final Composite subBox = new Composite(this, SWT.NONE);
    GridLayout lay = new GridLayout(5, false);
    lay.marginHeight = 5;
    lay.marginWidth = 15;
    subBox.setLayout(lay);
    subBox.setLayoutData(new GridData(GridData.FILL_BOTH));

    m_acsRadio = new Button(subBox, SWT.RADIO);
    m_acsRadio.setEnabled(false);
    // Preselected, so getACS returns m_acsEntry until the user switches to the ISR radio.
    m_acsRadio.setSelection(true);
		
		final Label acsFileL = new Label(subBox, SWT.NONE);
		acsFileL.setText(Messages.File);
		acsFileL.setEnabled(false);
		
		m_acsText = new Text(subBox, SWT.BORDER);
		m_acsText.setEnabled(false);
		GridData td = new GridData();
		td.heightHint = 12;
		td.widthHint = 175;
		td.horizontalSpan = 2;
		m_acsText.setLayoutData(td);

		m_acsBrowse = new Button(subBox, SWT.PUSH);
		m_acsBrowse.setText(Messages.Browse);
		m_acsBrowse.setEnabled(false);
		GridData bd = new GridData();
		bd.heightHint = 20;
		m_acsBrowse.setLayoutData(bd);
		m_acsBrowse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// A null path means the dialog was cancelled, and the previous table and name are
				// kept.
				String path = getFilePath(Messages.EditACSComposite_ACSFile);
				if (path == null) {
					return;
				}

				// If the path is not null, read the file, parse, and fill values
				try {
					File fp = new File(path);
					long acsTableLength = fp.length();
					FileInputStream fin = new FileInputStream(fp);
					// Zeroing first means a file shorter than 265 bytes leaves zeros, not bytes
					// from a previous file, in the rest of the buffer.
					Arrays.fill(m_acsEntry, (byte) 0);
					fin.read(m_acsEntry, 0, 265);
					fin.close();
					byte[] nameArray = new byte[9];
					// The name is the 9 bytes after the first byte, indexes 1 through 9, decoded
					// with the platform default charset.
					for (int i=0; i<9; i++) {
						nameArray[i] = m_acsEntry[i+1];
					}
					m_acsName = new String(nameArray);
					m_acsText.setText(m_acsName);
				}
				catch (FileNotFoundException e1) {
				  DDFBuilderPlugin.getDefault().showDialogAndLog(e1);
				}
				catch (IOException e1) {
				  DDFBuilderPlugin.getDefault().showDialogAndLog(e1);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
        
    m_isrRadio = new Button(subBox, SWT.RADIO);
    m_isrRadio.setEnabled(false);
		
		final Label isrFileL = new Label(subBox, SWT.NONE);
		isrFileL.setText(Messages.EditACSComposite_ISR);
		isrFileL.setEnabled(false);
		m_isrCombo = new Combo(subBox, SWT.NONE);
		m_isrCombo.select(0);
		m_isrCombo.setEnabled(false);
        
		// This listener and the m_acsRadio one mirror each other: selecting one radio clears the
		// other and swaps which row's controls are enabled.
		m_isrRadio.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
				boolean sel = m_isrRadio.getSelection();
				m_acsRadio.setSelection(!sel);
				acsFileL.setEnabled(!sel);
				m_acsText.setEnabled(!sel);
				m_acsBrowse.setEnabled(!sel);
				isrFileL.setEnabled(sel);
				m_isrCombo.setEnabled(sel);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		m_acsRadio.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean sel = m_acsRadio.getSelection();
				m_isrRadio.setSelection(!sel);
				isrFileL.setEnabled(!sel);
				m_isrCombo.setEnabled(!sel);
				acsFileL.setEnabled(sel);
				m_acsText.setEnabled(sel);
				m_acsBrowse.setEnabled(sel);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

    // Unchecking disables every control below the box; checking reloads the ISR list and enables
    // only the row of the selected radio.
    m_acsCheckBox.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        boolean sel = m_acsCheckBox.isSelected();
        if (!sel) {
          m_acsRadio.setEnabled(sel);
          acsFileL.setEnabled(sel);
          m_acsText.setEnabled(sel);
          m_acsBrowse.setEnabled(sel);
          m_isrRadio.setEnabled(sel);
          isrFileL.setEnabled(sel);
          m_isrCombo.setEnabled(sel);
        }
        else {
          // Called on every check, so the list is rebuilt from the server each time rather than
          // cached.
          fillISRCombo();
          boolean acs = m_acsRadio.getSelection();
          m_acsRadio.setEnabled(true);
          acsFileL.setEnabled(acs);
          m_acsText.setEnabled(acs);
          m_acsBrowse.setEnabled(acs);
          m_isrRadio.setEnabled(true);
          isrFileL.setEnabled(!acs);
          m_isrCombo.setEnabled(!acs);
        }
      }
      public void widgetDefaultSelected(SelectionEvent e) {}
    });
    
  }

	/**
	 * Reads the ISR records from the collating configuration file into the table and the combo.
	 */
	public void fillISRCombo() {
	  
	  // Btrieve and PSQL errors are only logged, not shown, so the combo may be left empty or only
	  // partly filled.
	  try {
	    
	    // Cleared first, so checking the box again does not add the names a second time.
	    m_isrCombo.removeAll();
	    
	    DBURI dbUri = DBURI.createFileURI(m_model.getServerName(), m_model.getDbName(), ISR_FILE);
	    BtrieveAccess btrieve = new BtrieveAccess(dbUri);
	    btrieve.open("");
	    FileSpec fs = btrieve.getFileSpec("");
	    // stepFirst and stepNext into the array  (sequential access)
	    int isrLength = fs.getRecordLength();
	    byte[] b = new byte[isrLength];
	    // A duplicate name overwrites the earlier entry here but still appears twice in the combo.
	    m_isrTable = new Hashtable(fs.getNumRecords());
	    // The first record comes from stepFirst and the rest from stepNext, getNumRecords reads in
	    // all; for example, 30 records means one stepFirst and 29 stepNext calls.
	    btrieve.stepFirst(b, b.length);
	    // The buffer b is reused for every read, so each ISR gets a clone; without it every entry
	    // would hold the last record's bytes.
	    ISR isr = new ISR(b.clone());
	    m_isrTable.put(isr.getName(),isr);
	    m_isrCombo.add(isr.getName());
	    for (int i = 1; i < fs.getNumRecords(); i++) {
	    	btrieve.stepNext(b, b.length);
	    	ISR isr1 = new ISR(b.clone());
	    	m_isrTable.put(isr1.getName(),isr1);
	    	m_isrCombo.add(isr1.getName());
	    }
	    btrieve.close();
	  }
	  catch (BtrieveException e) {
	    DDFBuilderPlugin.getDefault().log(e);
	  }
    catch (PsqlIOException e) {
      DDFBuilderPlugin.getDefault().log(e);
    }

	}

	/**
	 * @return the selected file path, or null if the dialog was cancelled
	 */
	public String getFilePath(String title) {
		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(title);
		
		dialog.setFilterPath(m_currentPath);
		
		String path = dialog.open();
		
		if (path != null) {
			// Keeps the folder of the chosen file for the next dialog; a cancel leaves the
			// previous folder.
			m_currentPath = dialog.getFilterPath();
		}

		return path;
	}

	/**
	 * Wraps one raw record exactly as read; getACS hands m_data out unchanged.
	 */
	class ISR {

		byte[] m_data;
		public ISR(byte[] b) {
			m_data = b;
		}

		public String getName() {
			// The name is the 12 bytes at offsets 4 through 15, decoded with the default charset
			// and kept with any padding. The same string is used as the table key and the combo
			// item, so a lookup by combo text matches.
			byte[] name_b = new byte[12];
			int offset=4;
			for (int i=0; i<12; i++)
				name_b[i] = m_data[offset+i];

			return new String(name_b);
		}
    }

  public void setModel(BtrieveFileDataModel model) {
    m_model = model;
  }


}
