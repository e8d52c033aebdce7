/*
 * Edits one key segment of a Btrieve file in a scrollable form: data type, position, length, null
 * value, case-sensitive and descending flags, plus an ACS panel. setInput copies a BtrieveSegment
 * into the widgets, and apply writes the widgets back into that same segment object. The combo
 * selection listener enables or disables case sensitivity and resets the length when it does not
 * suit the chosen type. The three text fields are checked on every keystroke and report problems
 * through the one shared MessageArea. apply returns null until setInput has supplied a segment.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.core.BtrieveConstants;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.btrieve.BtrieveAccess;
import com.altevio.psql.utilities.ddfbuilder.composite.CheckBox;
import com.altevio.psql.utilities.ddfbuilder.data.BtrieveSegment;
import com.altevio.psql.utilities.ddfbuilder.util.PSQLTypes;
import com.altevio.ui.widgets.MessageArea;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EditSegmentComposite extends ScrolledComposite
{
  MessageArea m_message;
  BtrieveSegment m_segment;
  Combo m_dataTypeCombo;
  Text m_positionT;
  Text m_lengthT;
  Text m_nullValueT;
  CheckBox m_caseSensitive;
  CheckBox m_descending;
  Label m_dataTypeL;
  Label m_nullValueL;
  Label m_positionL;
  Label m_lengthL;
  /**
   * Combo item labels; their order must match BtrieveConstants.iBTRIEVE_TYPE_ARRAY, because a
   * combo index is used as an index into that array.
   */
  String typesList[] = BtrieveAccess.getTypes();
  EditACSComposite m_acs;
  BtrieveFileDataModel m_model;

  public EditSegmentComposite(Composite parent, int style)
  {
    super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
    Composite compMain = new Composite(this, SWT.NONE);
    // Four columns per row: label, field, spacer, checkbox. The blank Labels below fill the unused
    // cells so each checkbox lands in the fourth column.
    GridLayout layout = new GridLayout(4, false);
    compMain.setLayout(layout);
    GridData mainGD = new GridData(GridData.FILL_BOTH);
    compMain.setLayoutData(mainGD);

    // Shared by every field validator, so the most recent edit decides which message is shown.
    m_message = new MessageArea(compMain);
    mainGD = new GridData(GridData.FILL_HORIZONTAL);
    mainGD.horizontalSpan = 4;
    m_message.setLayoutData(mainGD);

    m_dataTypeL = new Label(compMain, SWT.NONE);
    m_dataTypeL.setText(Messages.EditSegmentComposite_DataType); //$NON-NLS-1$
    //Gather Combo values from the BtrieveAccess class.
    m_dataTypeCombo = new Combo(compMain, SWT.READ_ONLY);

    m_dataTypeCombo.setItems(typesList);
//  sets first item of combo as default
    m_dataTypeCombo.select(0);

    // Empty label
    new Label(compMain, SWT.NONE);

    m_caseSensitive = new CheckBox(compMain, SWT.NONE);
    m_caseSensitive.setText(Messages.EditSegmentComposite_CaseSensitive); //$NON-NLS-1$
    m_caseSensitive.setActive(true);

    // Use the combo's default width to size the text fields so they line up
    Point widgetSize = m_dataTypeCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT);

    m_positionL = new Label(compMain, SWT.NONE);
    m_positionL.setText(Messages.EditSegmentComposite_Offset); //$NON-NLS-1$
    m_positionT = new Text(compMain, SWT.BORDER);
    GridData gd = new GridData();
    gd.heightHint = 12;
    // The text fields are sized from the combo's natural width so the field column lines up.
    gd.widthHint = (widgetSize.x - 15);
    m_positionT.setLayoutData(gd);

    // Empty label
    new Label(compMain, SWT.NONE);

    m_descending = new CheckBox(compMain, SWT.NONE);
    m_descending.setText(Messages.EditSegmentComposite_Descending); //$NON-NLS-1$
    m_descending.setActive(true);

    m_lengthL = new Label(compMain, SWT.NONE);
    m_lengthL.setText(Messages.EditSegmentComposite_Length); //$NON-NLS-1$
    m_lengthT = new Text(compMain, SWT.BORDER);
    // Prefills the length with the size BtrieveConstants.getSize reports for type code 0.
    m_lengthT.setText(Integer.toString(BtrieveConstants.getSize((byte) 0)));
    gd = new GridData();
    gd.heightHint = 12;
    gd.widthHint = (widgetSize.x - 15);
    m_lengthT.setLayoutData(gd);

    // Blank cells in columns three and four, since the length row has no checkbox.
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);

    m_nullValueL = new Label(compMain, SWT.NONE);
    m_nullValueL.setText(Messages.EditSegmentComposite_NullValue); //$NON-NLS-1$
    m_nullValueT = new Text(compMain, SWT.BORDER);
    gd = new GridData();
    gd.heightHint = 12;
    gd.widthHint = (widgetSize.x - 15);
    m_nullValueT.setLayoutData(gd);

    // Six blank cells pad the grid ahead of the ACS panel, which spans all four columns.
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);
    new Label(compMain, SWT.NONE);

    m_acs = new EditACSComposite(compMain, SWT.NONE);

    gd = new GridData();
    gd.horizontalSpan = 4;
    m_acs.setLayoutData(gd);

    setContent(compMain);
    setExpandHorizontal(true);
    setExpandVertical(true);
    // Set the minimum size
    Point p = compMain.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    setMinWidth(p.x);
    setMinHeight(p.y);

    m_dataTypeCombo.addSelectionListener(new SelectionListener()
    {
      public void widgetDefaultSelected(SelectionEvent e)
      {
      }

      public void widgetSelected(SelectionEvent e)
      {
        int selectedIndex = m_dataTypeCombo.getSelectionIndex();
        // Converts the combo index into a Btrieve type code, so the item order and the array order
        // must agree.
        byte btrieveType = (byte) BtrieveConstants.iBTRIEVE_TYPE_ARRAY[selectedIndex];

        // Case sensitivity only applies to these types
        if ((btrieveType == 25) ||
            (btrieveType == 24) ||
            (btrieveType == 10) ||
            (btrieveType == 0) ||
            (btrieveType == 26) ||
            (btrieveType == 11))
        {
          m_caseSensitive.setEnabled(true);
        }
        else
        {
          m_caseSensitive.setSelected(true);
          m_caseSensitive.setEnabled(false);
        }
        //Validate length with data type.
        boolean validLength;
        try {
          // A length that does not fit the chosen type is replaced by that type's default size.
          // After clear() the field is empty, so parseInt throws, validLength becomes false and
          // the default is filled in.
          validLength = PSQLTypes.isValidTypeForSize(Integer.parseInt(m_lengthT.getText()), 
                                     m_dataTypeCombo.getItem(selectedIndex), false);
        } catch (NumberFormatException ex) {
          validLength = false;
        }
        if (!validLength) {
          m_lengthT.setText(Integer.toString(BtrieveConstants.getSize(btrieveType)));
        }
      }

    });

    m_positionT.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        try
        {
          // Only checks that the text parses; the parsed value is discarded. A valid entry clears
          // any message, including one that another field raised.
          Integer.parseInt(m_positionT.getText());
          m_message.setMessage(""); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
          m_message.setErrorMessage(Messages.EditSegmentComposite_PosNumericError); //$NON-NLS-1$
        }
      }

    });

    m_lengthT.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        try
        {
          Integer.parseInt(m_lengthT.getText());
          m_message.setMessage(""); //$NON-NLS-1$
        }
        catch (Exception ex)
        {
          m_message.setErrorMessage(Messages.EditSegmentComposite_LenNumericError); //$NON-NLS-1$
        }
      }

    });

    m_nullValueT.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        try
        {
          String strNullVal = m_nullValueT.getText();
          // More than four characters is rejected outright, so "0xFF" passes but "0x100" does not.
          if (strNullVal.length() > 4)
          {
            m_message.setErrorMessage(Messages.EditSegmentComposite_NullValueError); //$NON-NLS-1$ //$NON-NLS-2$
            return;
          }
          else
          {
            // An optional "0x" prefix is stripped before the hex parse, so "0x1F" and "1F" both
            // give 31.
            if (strNullVal.startsWith("0x")) //$NON-NLS-1$
              strNullVal = strNullVal.substring(2, strNullVal.length());
            Integer.parseInt(strNullVal, 16);
            m_message.setMessage(""); //$NON-NLS-1$
          }
        }
        catch (Exception ex)
        {
          m_message.setErrorMessage(Messages.EditSegmentComposite_HexNullValueError); //$NON-NLS-1$
        }
      }

    });
  }

  /**
   * m_caseSensitive is not touched here, so its enabled state stays as the data-type logic left
   * it.
   */
  public void setEnabled(boolean enable)
  {
    m_dataTypeCombo.setEnabled(enable);
    m_positionT.setEnabled(enable);
    m_lengthT.setEnabled(enable);
    m_nullValueT.setEnabled(enable);
    m_descending.setEnabled(enable);

    m_dataTypeL.setEnabled(enable);
    m_positionL.setEnabled(enable);
    m_nullValueL.setEnabled(enable);
    m_lengthL.setEnabled(enable);
    m_acs.setEnabled(enable);
  }

  public boolean setFocus()
  {
    m_dataTypeCombo.setFocus();
    return true;
  }

  public void setInput(BtrieveSegment segment)
  {
    m_segment = segment;
    byte btrieveType = segment.getExtendedDataType();

    // The segment's type code is used directly as the combo index.
    m_dataTypeCombo.select(btrieveType);

    m_positionT.setText(new StringBuilder().append(segment.getOffset()).toString());
    m_lengthT.setText(new StringBuilder().append(segment.getLength()).toString());
    // Masks to an unsigned value before formatting, so a byte of -1 is shown as "0xFF".
    m_nullValueT.setText("0x" + String.format("%02X", segment.getNullValue() & 0xFF)); //$NON-NLS-1$ //$NON-NLS-2$

    // Case sensitivity only applies to these types
    if ((btrieveType == 25) ||
        (btrieveType == 24) ||
        (btrieveType == 10) ||
        (btrieveType == 0) ||
        (btrieveType == 26) ||
        (btrieveType == 11))
    {
      m_caseSensitive.setEnabled(true);
      // A checked box means case-sensitive, which is the inverse of hasCaseInsensitiveKey.
      m_caseSensitive.setSelected(!(segment.hasCaseInsensitiveKey()));
    }
    else
    {
      m_caseSensitive.setSelected(true);
      m_caseSensitive.setEnabled(false);
    }

    m_descending.setSelected(segment.hasDecendingSortOrder());
  }

  /**
   * Precondition: the position, length and null-value fields must parse. Otherwise parseInt or
   * parseShort throws NumberFormatException before the remaining fields are written.
   */
  public BtrieveSegment apply()
  {
    if (m_segment != null)
    {
      m_segment.setExtendedDataType((byte) BtrieveConstants.iBTRIEVE_TYPE_ARRAY[m_dataTypeCombo.getSelectionIndex()]);
      m_segment.setExtendedDataTypeFlag(true);
      m_segment.setPosition(Integer.parseInt(m_positionT.getText()));
      // Parsed as a short, so a length above 32767 throws.
      m_segment.setLength(Short.parseShort(m_lengthT.getText()));

      String strNullVal = m_nullValueT.getText();
      if (strNullVal.startsWith("0x")) //$NON-NLS-1$
        strNullVal = strNullVal.substring(2, strNullVal.length());
      // The value is parsed as hex and then narrowed to a byte, so "0xFF" becomes 255 and is
      // stored as (byte) -1.
      int nullValue = Integer.parseInt(strNullVal, 16);
      m_segment.setNullValue((byte) nullValue);
      if (m_caseSensitive.isEnabled())
        m_segment.setCaseSensitive(m_caseSensitive.isSelected());
      m_segment.setDescending(m_descending.isSelected());
      // The ALT bit is OR-ed into the existing flags only when the ACS panel returns bytes; it is
      // never cleared here.
      if (m_acs.getACS() != null) m_segment.setFlags((short) (m_segment.getFlags() | BtrieveSegment.ALT));
      m_segment.setACSNumber((byte) 0);      
    }
    return m_segment;
  }

  /**
   * The length is left empty; choosing a data type then fills in that type's default size.
   */
  public void clear()
  {
    m_dataTypeCombo.select(0);
    m_positionT.setText(""); //$NON-NLS-1$
    m_lengthT.setText(""); //$NON-NLS-1$
    // "0x00" is a valid default for the null-value validator.
    m_nullValueT.setText("0x00"); //$NON-NLS-1$
    m_caseSensitive.setSelected(true);
    m_descending.setSelected(false);
  }

  public byte[] getACS()
  {
    return this.m_acs.getACS();
  }

	/**
	 * Keeps the model and passes it on to the ACS panel.
	 */
	public void setModel(BtrieveFileDataModel model) {
		m_model = model;
		m_acs.setModel(model);
	}

}
