/*
 * Builds a scrollable SWT form for the settings of a new Btrieve file and copies those settings
 * into a BtrieveFileDataModel. The constructor builds six grouped panels whose widgets become
 * fields, and setInput must then supply the model and seed the file name with the model's data
 * path plus "*.mkd". While the user edits, listeners keep the form consistent: the version choice
 * swaps the page-size list, the variable-records box enables its sub-options, and field checks
 * report problems through the shared MessageArea. save calls validateInput first and writes
 * nothing to the model when that check fails.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.DDFBuilderPlugin;
import com.altevio.psql.utilities.ddfbuilder.Messages;
import com.altevio.psql.utilities.ddfbuilder.composite.CheckBox;
import com.altevio.psql.utilities.ddfbuilder.util.IntegerRangeValidater;
import com.altevio.psql.utilities.ddfbuilder.util.NumericOnlyValidater;
import com.altevio.ui.validaters.TextChangeListener;
import com.altevio.ui.validaters.ValidationEvent;
import com.altevio.ui.validaters.VetoEvent;
import com.altevio.ui.widgets.MessageArea;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Also listens to the record-length NumericOnlyValidater, so its veto and validation events arrive
 * in vetoEventOccurred and validationEventOccurred.
 */
public class BtrieveTargetConfigComposite extends ScrolledComposite implements TextChangeListener {

    Text m_fileText;
    Combo m_fileVersionCombo;
    Text m_recLenText; 
    Button useEngineSetting;
    Button noSystemData;
    Button forceSystemData;
    CheckBox m_compressCheckBox;
    CheckBox m_keyOnlyCheckBox;
    Text m_ownerText;
    CheckBox m_readOwnerCheckBox;
    CheckBox m_encryptCheckBox;
    CheckBox m_varRecCheckBox;
    CheckBox m_truncateBlanksCheckBox;
    CheckBox m_includeVatsCheckBox;
    Combo m_freeSpaceCombo;
	Combo m_pageCombo;
	Text m_preallocatePagesText;
	Text m_reservedKeysT;
    CheckBox m_indexBalancingCheckBox;
    CheckBox m_specifyKeyNumsCheckBox;
    
	/**
	 * Supplied by setInput; both save and setInput dereference it, so setInput has to run before
	 * save.
	 */
	BtrieveFileDataModel m_model;
	
	/**
	 * Holds only the latest validater made by addRecLenValidater; the constructor creates one, for
	 * the record length field.
	 */
	NumericOnlyValidater validater;
	/**
	 * Shared error display for listeners and checks. It is assigned after the panels are built,
	 * which works because the listeners read it only when events arrive, after construction.
	 */
	MessageArea m_message;

    /**
     * Upper bound handed to IntegerRangeValidater in validateInput; the default of 100 lies
     * between MIN_REC_LEN and this bound.
     */
    private static final int MAX_FIXED_REC_LEN = 65533;
    private static final int MIN_REC_LEN = 4;
    private static final int DEFAULT_REC_LEN = 100;

    // page sizes
	private String[] pageList_678X = {"512", "1024", "1536", "2048", 
			"2560", "3072", "3584", "4096"};
	/**
	 * Index of "4096", the last entry of pageList_678X.
	 */
	private int PAGESIZE_DEFAULT_678X = 7;

	/**
	 * Also the list shown when the form is first built, before the version combo fires any
	 * selection.
	 */
	private String[] pageList_9X = {"512", "1024", "1536", "2048", 
			"2560", "3072", "3584", "4096", "8192"};
	/**
	 * Index 8 selects "8192".
	 */
	private int PAGESIZE_DEFAULT_9X = 8;

	private String[] pageList_95 = {"1024", "2048", "4096", "8192", "16384"};
    /**
     * Index 3 selects "8192" in pageList_95.
     */
    private int PAGESIZE_DEFAULT_95= 3;

	private String[] pageList_13 = {"4096", "8192", "16384"};
    /**
     * Index 1 selects "8192" in pageList_13.
     */
    private int PAGESIZE_DEFAULT_13 = 1;
    
    // page free size 
	private String[] freeList = {"0", "10", "20", "30"};

    /**
     * Static, so every instance starts its browse dialog in the same folder. setInput overwrites
     * it with the model's data path, and getFilePath updates it after a confirmed choice.
     */
    static String m_currentPath = "";

	/**
	 * Writes the form into m_model in panel order and returns true. It returns false, with the
	 * model untouched, only when validateInput rejects the record length; parse failures after
	 * that point are logged or shown but do not stop the save.
	 */
	public boolean save() {

		// check for all required items
		if (validateInput() == false) {
			return false;
		}

	   	// filename and version
	    m_model.setFileName(m_fileText.getText());
	    // The version combo is read-only and starts with a selection, so this index maps straight
	    // back to its entry in VERSION_LIST.
	    String version = BtrieveFileDataModel.VERSION_LIST[m_fileVersionCombo.getSelectionIndex()];
	    m_model.setFileVersion(version);

	    // record len
	    try {
	        // A parse failure is only logged, and the model keeps its previous record length.
	        int reclen = Integer.parseInt(m_recLenText.getText());
	        m_model.getFileSpec().setRecordLength(reclen);
	    } catch (NumberFormatException e) {
			DDFBuilderPlugin.getDefault().log(e);
	    }

        // page size
	    try {
	        // The page combo is editable, so the index is -1 when the user typed a value.
	        // Otherwise the index is looked up in the list for the chosen version, which the
	        // version listener keeps in step. For example, version 9X with index 8 gives
	        // pageList_9X[8], which is 8192.
	        int page = m_pageCombo.getSelectionIndex();
	        short pageSize;
	        if (page < 0) {
	            // Text typed into the combo rather than picked from its list.
	            pageSize = Short.parseShort(m_pageCombo.getText().trim());
	        } else if (version.equals(BtrieveFileDataModel.sVERSION_13)) {
	            pageSize = Short.parseShort(pageList_13[page]);
	        } else if (version.equals(BtrieveFileDataModel.sVERSION_95)) {
	            pageSize = Short.parseShort(pageList_95[page]);
	        } else if (version.equals(BtrieveFileDataModel.sVERSION_9X)) {
	            pageSize = Short.parseShort(pageList_9X[page]);
	        } else {
	            pageSize = Short.parseShort(pageList_678X[page]);
	        }
	        m_model.getFileSpec().setPageSize(pageSize);
	     } catch (NumberFormatException e) {
			// A typed size that does not parse as a short, such as "abc" or "40000", leaves the
			// page size unset and shows a dialog. save still carries on and returns true.
			DDFBuilderPlugin.getDefault().showDialogAndLog(e);
	    }

	    // system data
	    if (useEngineSetting.getSelection()) {
			// Only the setter for the selected mode is called, with true; the setters for the
			// other two modes are not called here.
			m_model.getFileSpec().setUseEngineSetting(useEngineSetting.getSelection());
	    } else if (forceSystemData.getSelection()) {
			m_model.getFileSpec().setForceSystemData(forceSystemData.getSelection());
	    } else if (noSystemData.getSelection()) {
			m_model.getFileSpec().setNoSystemData(noSystemData.getSelection());
		}

	    // compression
	    m_model.getFileSpec().setCompression(m_compressCheckBox.isSelected());

   		// key only file
  		m_model.getFileSpec().setKeyOnlyFile(m_keyOnlyCheckBox.isSelected());

   		// owner name
  		m_model.setOwnerName(m_ownerText.getText());

   		// owner mode
   		if (m_encryptCheckBox.isSelected() == false) {
			// The read and encrypt boxes together pick one of four owner modes. For example, read
			// checked and encrypt unchecked gives OWNER_READ, and both checked gives
			// OWNER_READ_ENCRYPT.
			if (m_readOwnerCheckBox.isSelected()) {
	 			m_model.setOwnerMode(BtrieveFileDataModel.OWNER_READ);
			}
			else {
	 			m_model.setOwnerMode(BtrieveFileDataModel.OWNER_WRITE);
			}
	 	}
 		else {
 			if (m_readOwnerCheckBox.isSelected()) {
	 			m_model.setOwnerMode(BtrieveFileDataModel.OWNER_READ_ENCRYPT);
 			}
 			else {
	 			m_model.setOwnerMode(BtrieveFileDataModel.OWNER_WRITE_ENCRYPT);
 			}
 		}
    
   		// variant records:
   		if (m_varRecCheckBox.isSelected()) {
	   		// Blank truncation and VATS are written only while variable records are on; when the
	   		// box is off, the model keeps its earlier values for both.
	   		m_model.getFileSpec().setUseVariantRecords(true);
	   		m_model.getFileSpec().setUseBlankTruncation(m_truncateBlanksCheckBox.isSelected());
	   		m_model.getFileSpec().setVatsSupport(m_includeVatsCheckBox.isSelected());
   		}
   		else {
	   		// The free-space setting below is written in either case, and as the combo's selection
	   		// index rather than its text, so "30" is stored as 3.
	   		m_model.getFileSpec().setUseVariantRecords(false);
   		}

		// free space
		m_model.getFileSpec().setFreeSpace(m_freeSpaceCombo.getSelectionIndex());
   		
   		// preallocated pages
   		short numPrealloc = getPreallocatedValue();
   		// getPreallocatedValue returns 0 for empty or unparsable text and can return a negative
   		// number for input like "-5". Only a count above zero turns preallocation on.
   		if (numPrealloc > 0) {
   			m_model.getFileSpec().setUsePreallocatedPages(true);
			m_model.getFileSpec().setPreallocatedPages(numPrealloc);
		}
		else {
   			m_model.getFileSpec().setUsePreallocatedPages(false);
		}

		// reserve duplicates
		try {
			// Byte.parseByte caps the count at 127. Text such as "200" or "x" throws, and the
			// catch turns duplicate pointers off, just as empty text does; "0" turns them on with
			// a count of 0.
			String numStr = m_reservedKeysT.getText();
			if (numStr == null || numStr.equals("")) {
				// no dups
			   	m_model.getFileSpec().setUseDuplicatePointers(false);
			} else {
				byte numResDups = Byte.parseByte(numStr);
				m_model.getFileSpec().setUseDuplicatePointers(true);
			   	m_model.getFileSpec().setDuplicatePointers(numResDups);
			}
		} catch (NumberFormatException e) {
			// no dups
		   	m_model.getFileSpec().setUseDuplicatePointers(false);
		}

		// Index balancing
   		m_model.getFileSpec().setUseIndexBalancing(m_indexBalancingCheckBox.isSelected());

		return true;
	}

	
	/**
	 * The panels go into a two-column grid in this order, so they pair up by row: file target with
	 * index, system data with security, page with variable records.
	 */
	public BtrieveTargetConfigComposite(
		Composite parent,
		int style,
		MessageArea message) {
			
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);

		// The style argument applies to this inner container; the scrolled composite itself always
		// gets both scroll bars.
		Composite targetContainer = new Composite(this, style);
		targetContainer.setLayout(new GridLayout(2, false));
		targetContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		buildTargetConfigPanel(targetContainer);
		buildIndexConfigPanel(targetContainer);
		buildSystemDataPanel(targetContainer);
		buildOwnerConfigPanel(targetContainer);
		buildPageConfigPanel(targetContainer);
		buildVariantRecordConfigPanel(targetContainer);

		m_message = message;

		setContent(targetContainer);
		setExpandHorizontal(true);
		setExpandVertical(true);

		// Set the minimum size
		Point size = targetContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Using the content's preferred size as the minimum makes the scroll bars appear once the
		// visible area is smaller than the form. The expand flags let the content stretch when
		// there is more room.
		setMinWidth(size.x);
		setMinHeight(size.y);
	}

	/**
	 * Replaces the file name text, so anything typed earlier is lost. The path is joined with the
	 * platform separator: a data path of "C:\data" on Windows gives "C:\data\*.mkd".
	 */
	public void setInput(BtrieveFileDataModel model) {
		m_model = model;

		// set the file name spec in the dialog
		m_fileText.setText(m_model.getDataPath()+File.separatorChar+"*.mkd");

		// The next browse dialog opens in this folder.
		m_currentPath = m_model.getDataPath();

	}

	private void buildPageConfigPanel(Composite parent) {
		Group pageGroup;
		pageGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		pageGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		pageGroup.setLayoutData(gd);

        String title = Messages.BtrieveTargetCfgComposite_Page;
		pageGroup.setText(title);

		Label l;
		l = new Label(pageGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_PageSize);

		// Created without READ_ONLY, so the user can type a page size that is not in the list;
		// save then parses the typed text.
		m_pageCombo = new Combo(pageGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 50;
		m_pageCombo.setLayoutData(gd);
		m_pageCombo.setItems(pageList_9X);
		m_pageCombo.select(PAGESIZE_DEFAULT_9X);
		// Picking a size clears any message, including one left by the preallocation field.
		m_pageCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				m_message.setErrorMessage(null);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		l = new Label(pageGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_PreallocPages);

		m_preallocatePagesText = new Text(pageGroup, SWT.BORDER);
		gd = new GridData();
		gd.widthHint = 75;
		m_preallocatePagesText.setLayoutData(gd);
		m_preallocatePagesText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Called for its side effect on the message area. A modify event fires after the
				// edit is applied, so this reads the text including the keystroke.
				getPreallocatedValue();
			}
		});
	}

	/**
	 * Parses the preallocation text and, as a side effect, sets or clears the message area error.
	 * Empty text returns 0 and leaves the message alone. Text that Short cannot parse, such as
	 * "abc" or "70000", returns 0 after setting the error.
	 */
	private short getPreallocatedValue()
	{
		short value = 0;
		String str = m_preallocatePagesText.getText();
		if (str.length() > 0)
		{
			try
			{
				value = Short.parseShort(m_preallocatePagesText.getText());
				if (value < 0 || value > 0xFFFF) {
					m_message.setErrorMessage(
						Messages.BtrieveTargetCfgComposite_PreallocPagesError);
				}
				else {
					m_message.setErrorMessage(null);
				}
			}
			catch (NumberFormatException e)
			{
				value = 0;
				m_message.setErrorMessage(
						Messages.BtrieveTargetCfgComposite_PreallocPagesError);
			}
		}

		return value;
	}
	
	/**
	 * The sub-options start disabled and follow the variable-records box through the listener
	 * added at the end of this method.
	 */
	private void buildVariantRecordConfigPanel(Composite parent) {
		Group optionGroup;
		optionGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout(1, false);
		optionGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		optionGroup.setLayoutData(gd);

		optionGroup.setText(Messages.BtrieveTargetCfgComposite_VariableRecords);

		m_varRecCheckBox = new CheckBox(optionGroup, SWT.NONE);
		m_varRecCheckBox.setText(Messages.BtrieveTargetCfgComposite_VariableRecords);
		m_varRecCheckBox.setActive(true);

		Composite innerGroup;
		innerGroup = new Composite(optionGroup, SWT.NONE);

		// Two equal columns, with a filler label after each checkbox, put truncate and VATS on
		// rows of their own. The free-space label and combo then share the last row, and the
		// margin width of 20 indents them all under the main box.
		gl = new GridLayout(2, true);
		gl.marginHeight = 5;
		gl.marginWidth = 20;
		innerGroup.setLayout(gl);

		gd = new GridData(GridData.FILL_BOTH);
		innerGroup.setLayoutData(gd);		

		m_truncateBlanksCheckBox = new CheckBox(innerGroup, SWT.NONE);
		m_truncateBlanksCheckBox.setText(Messages.BtrieveTargetCfgComposite_TruncateBlanks);
		m_truncateBlanksCheckBox.setActive(true);
		m_truncateBlanksCheckBox.setEnabled(false);

		// holders
		new Label(innerGroup,SWT.NONE);

		m_includeVatsCheckBox = new CheckBox(innerGroup, SWT.NONE);
		m_includeVatsCheckBox.setText(Messages.BtrieveTargetCfgComposite_IncludeVATS);
		m_includeVatsCheckBox.setActive(true);
		m_includeVatsCheckBox.setEnabled(false);

		// holders
		new Label(innerGroup,SWT.NONE);

		final Label freeSpaceL = new Label(innerGroup,SWT.NONE);
		freeSpaceL.setText(Messages.BtrieveTargetCfgComposite_FreeSpaceThreshold);
		freeSpaceL.setEnabled(false);

		m_freeSpaceCombo = new Combo(innerGroup, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 50;
		m_freeSpaceCombo.setLayoutData(gd);
		m_freeSpaceCombo.setItems(freeList);
		// Index 3 preselects "30".
		m_freeSpaceCombo.select(3);
		m_freeSpaceCombo.setEnabled(false);

		// Enables or disables the two sub-option boxes, the free-space label and its combo
		// together, following the main box's state.
		m_varRecCheckBox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean en = m_varRecCheckBox.isSelected();
				m_truncateBlanksCheckBox.setEnabled(en);
				m_includeVatsCheckBox.setEnabled(en);
				freeSpaceL.setEnabled(en);
				m_freeSpaceCombo.setEnabled(en);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}
	
	/**
	 * Holds the owner name text plus the read and encrypt boxes, which sit in an indented
	 * one-column container; save combines the two boxes into one owner mode.
	 */
	private void buildOwnerConfigPanel(Composite parent) {
		Group optionGroup;
		optionGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		optionGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		optionGroup.setLayoutData(gd);

		optionGroup.setText(Messages.BtrieveTargetCfgComposite_Security);

		Label l;
		l = new Label(optionGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_OwnerName);

		m_ownerText = new Text(optionGroup, SWT.BORDER);
		gd = new GridData();
		gd.heightHint = 12;
		gd.widthHint = 80;
		m_ownerText.setLayoutData(gd);
		
		Composite ownerAccessOptiosContainer = new Composite(optionGroup, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginHeight = 5;
		gl.marginWidth = 15;
		ownerAccessOptiosContainer.setLayout(gl);

		gd = new GridData(GridData.FILL_VERTICAL);
		ownerAccessOptiosContainer.setLayoutData(gd);		

		m_readOwnerCheckBox = new CheckBox(ownerAccessOptiosContainer, SWT.NONE);
		m_readOwnerCheckBox.setText(Messages.BtrieveTargetCfgComposite_ReadWrite);
		m_readOwnerCheckBox.setActive(true);

		m_encryptCheckBox = new CheckBox(ownerAccessOptiosContainer, SWT.NONE);
		m_encryptCheckBox.setText(Messages.BtrieveTargetCfgComposite_Encrypt);
		m_encryptCheckBox.setActive(true);
	}

	/**
	 * Returns the text as it stands, which is the "*.mkd" pattern from setInput if the user never
	 * changed it.
	 */
	public String getFilePath() {
		return m_fileText.getText();
	}

	/**
	 * Three radio buttons with the engine setting selected first; save checks them in the order
	 * engine, force, none.
	 */
	private void buildSystemDataPanel(Composite parent) {
		Group sysGroup;
		sysGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout();
		sysGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		sysGroup.setLayoutData(gd);

		sysGroup.setText(Messages.BtrieveTargetCfgComposite_SystemData);

		// use engine mode
		useEngineSetting = new Button(sysGroup, SWT.RADIO);
		useEngineSetting.setText(Messages.BtrieveTargetCfgComposite_UseEngineSetting);
		useEngineSetting.setSelection(true);

		// don't use system data mode
		noSystemData = new Button(sysGroup, SWT.RADIO);
		noSystemData.setText(Messages.BtrieveTargetCfgComposite_NoSystemData);

		// force system data mode
		forceSystemData = new Button(sysGroup, SWT.RADIO);
		forceSystemData.setText(Messages.BtrieveTargetCfgComposite_ForceSystemData);

		// Each listener sets the other two buttons to the opposite of its own button's state, so
		// selecting one button clears the other two.
		useEngineSetting.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean val = useEngineSetting.getSelection();
				forceSystemData.setSelection(!val);
				noSystemData.setSelection(!val);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
 
		noSystemData.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean val = noSystemData.getSelection();
				forceSystemData.setSelection(!val);
				useEngineSetting.setSelection(!val);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		forceSystemData.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean val = forceSystemData.getSelection();
				noSystemData.setSelection(!val);
				useEngineSetting.setSelection(!val);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	/**
	 * Two-column grid: the reserved-duplicates label and text, then a blank row made of two
	 * fillers, then the balancing box with a filler, then the key-numbers box.
	 */
	private void buildIndexConfigPanel(Composite parent) {
		Group indexGroup;
		indexGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout(2, false);
		indexGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		indexGroup.setLayoutData(gd);

		indexGroup.setText(Messages.BtrieveTargetCfgComposite_Index);

		// reserve duplicate pointers
		Label l;
		l = new Label(indexGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_ReservedDuplicates);

		m_reservedKeysT = new Text(indexGroup, SWT.BORDER);
		gd = new GridData();
		gd.heightHint = 12;
		gd.widthHint = 67;
		m_reservedKeysT.setLayoutData(gd);

		// holders
		new Label(indexGroup,SWT.NONE);
		new Label(indexGroup,SWT.NONE);

		// index balancing
		m_indexBalancingCheckBox = new CheckBox(indexGroup, SWT.NONE);
		m_indexBalancingCheckBox.setText(Messages.BtrieveTargetCfgComposite_IndexBalancing);
		m_indexBalancingCheckBox.setActive(true);

		// holders
		new Label(indexGroup,SWT.NONE);

		m_specifyKeyNumsCheckBox = new CheckBox(indexGroup, SWT.NONE);
		m_specifyKeyNumsCheckBox.setText(Messages.BtrieveTargetCfgComposite_SpecifyKeyNumbers);
		m_specifyKeyNumsCheckBox.setActive(true);
	}
	/**
	 * Four-column grid. The file name row is a label, a text spanning two columns and the browse
	 * button. The version row ends with two fillers. After the record-length label and text, six
	 * fillers finish that row and leave a blank row. The compressed box then fills a row with
	 * three fillers, and the key-only box starts the next row.
	 */
	private void buildTargetConfigPanel(Composite parent) {
		Group fileGroup;
		fileGroup = new Group(parent, SWT.NONE);

		GridLayout gl = new GridLayout(4, false);
		fileGroup.setLayout(gl);

		GridData gd = new GridData(GridData.FILL_BOTH);
		fileGroup.setLayoutData(gd);

		fileGroup.setText(Messages.BtrieveTargetCfgComposite_FileTarget);

		Label l;
		l = new Label(fileGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_FileName);

		m_fileText = new Text(fileGroup, SWT.BORDER);
		gd = new GridData();
		gd.heightHint = 12;
		gd.widthHint = 175;
		gd.horizontalSpan = 2;
		m_fileText.setLayoutData(gd);
		
		Button b = new Button(fileGroup, SWT.PUSH);
		b.setText(Messages.Browse);
		gd = new GridData();
		gd.heightHint = 20;
		b.setLayoutData(gd);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null path means the dialog was cancelled, and the field keeps its text.
				String path = getFilePath(Messages.BtrieveTargetCfgComposite_CreateBtrieveFile);
				if (path != null) {
					m_fileText.setText(path);
				}
			}
		});

		l = new Label(fileGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_FileVersion);

		m_fileVersionCombo = new Combo(fileGroup, SWT.READ_ONLY);
		gd = new GridData();
		gd.widthHint = 50;
		m_fileVersionCombo.setLayoutData(gd);
		m_fileVersionCombo.setItems(BtrieveFileDataModel.VERSION_LIST);
		m_fileVersionCombo.select(BtrieveFileDataModel.iDefaultVersion);
		// Swaps the page list and selects that version's default, so the index save reads later
		// stays within the list save picks for the same version. Any typed page size is replaced.
		m_fileVersionCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String vs = BtrieveFileDataModel.VERSION_LIST[m_fileVersionCombo.getSelectionIndex()];
				if (vs.equals(BtrieveFileDataModel.sVERSION_13))
				{
					m_pageCombo.setItems(pageList_13);
					m_pageCombo.select(PAGESIZE_DEFAULT_13);
				}
				else if (vs.equals(BtrieveFileDataModel.sVERSION_95))
				{
					m_pageCombo.setItems(pageList_95);
					m_pageCombo.select(PAGESIZE_DEFAULT_95);
				}
				else if (vs.equals(BtrieveFileDataModel.sVERSION_9X))
				{
					m_pageCombo.setItems(pageList_9X);
					m_pageCombo.select(PAGESIZE_DEFAULT_9X);
				}
				else
				{
					m_pageCombo.setItems(pageList_678X);
					m_pageCombo.select(PAGESIZE_DEFAULT_678X);
				}
			}
		});

		// holders
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);

		l = new Label(fileGroup, SWT.NONE);
		l.setText(Messages.BtrieveTargetCfgComposite_RecordLength);

		m_recLenText = new Text(fileGroup, SWT.BORDER);
		gd = new GridData();
		gd.heightHint = 12;
		gd.widthHint = 67;
		m_recLenText.setLayoutData(gd);
		// Starts at 100, inside the range that validateInput enforces.
		m_recLenText.setText(Integer.toString(DEFAULT_REC_LEN));
		addRecLenValidater(m_recLenText);

		// holders
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		
		m_compressCheckBox = new CheckBox(fileGroup, SWT.NONE);
		m_compressCheckBox.setText(Messages.BtrieveTargetCfgComposite_Compressed);
		m_compressCheckBox.setActive(true);

		// holders
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);
		new Label(fileGroup,SWT.NONE);

		m_keyOnlyCheckBox = new CheckBox(fileGroup, SWT.NONE);
		m_keyOnlyCheckBox.setText(Messages.BtrieveTargetCfgComposite_KeyOnly);
		m_keyOnlyCheckBox.setActive(true);
	}

	/**
	 * Opens a FileDialog in m_currentPath. On a confirmed choice it remembers the dialog's final
	 * folder for the next browse, and it returns the full path, or null when the dialog is
	 * cancelled.
	 */
	public String getFilePath(String title)	{
		FileDialog dlg = new FileDialog(getShell());
		dlg.setText(title);
        dlg.setFilterPath(m_currentPath);
		String fileName = dlg.open();
		if (fileName != null) {
		    m_currentPath = dlg.getFilterPath();
		}
		return fileName;
	}

	public void addRecLenValidater(Text textField) {
		// Each call replaces the validater field. Registering this composite as the listener
		// routes the validater's events to the message area.
		validater = new NumericOnlyValidater(textField, false, false);
		validater.addTextChangedListener(this);
	}

	public void vetoEventOccurred(VetoEvent e) {
		// Shows the reason the validater gave for rejecting an edit.
		m_message.setErrorMessage(e.getVetoReason());
	}

	public void validationEventOccurred(ValidationEvent e) {
		// Shows the reason the validater gave for calling the current text invalid.
		m_message.setErrorMessage(e.getInvalidReason());
	}

	/**
	 * Perform validation checks, and return a boolean as to whether input
	 * data is good.
	 * @return boolean <code>true</code> if input is valid
	 */
	public boolean validateInput() {
		// Checks only the record length. Empty text puts an error in the message area. Text that
		// IntegerRangeValidater rejects against MIN_REC_LEN..MAX_FIXED_REC_LEN opens a modal error
		// dialog naming both bounds. Either way the method returns false, and save stops before
		// writing to the model.
		boolean valid = true;

		String recLenInput = m_recLenText.getText();
		
		if (recLenInput == null || recLenInput.length() == 0) {
			m_message.setErrorMessage(Messages.BtrieveTargetCfgComposite_EmptyRecordLength);
			valid = false;
		} else {
			IntegerRangeValidater rangeValidater = 
				new IntegerRangeValidater(recLenInput, MIN_REC_LEN, MAX_FIXED_REC_LEN);
	
			valid = rangeValidater.isValid(recLenInput);
			
			if (!valid) {
				MessageDialog.openError(getShell(), Messages.BtrieveTargetCfgComposite_CreateBtrieveFile, 
					NLS.bind(Messages.BtrieveTargetCfgComposite_RecordLengthError, 
					new String[] {Integer.toString(MIN_REC_LEN), Integer.toString(MAX_FIXED_REC_LEN)}));
			}
		}
		
		return valid;
	}
}
