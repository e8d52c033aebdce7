/*
 * Shows a table's CREATE and ALTER statements in two read-only SQL editors, stacked in a vertical
 * sash with the create pane on top. init casts the input to a TableEditorModel. createPartControl
 * then builds both panes from that model's table model and sends the workbench Select All and Copy
 * commands to whichever pane has focus. Each pane header has a clickable label that switches its
 * pane between filling the sash and an even split, and a flag for each pane tracks this.
 * updateSqlStmts re-reads both statements from the same table model, so it must not be called
 * before createPartControl has run.
 */
package com.altevio.psql.utilities.dbeditors.sqleditors;

import com.altevio.psql.utilities.core.ITableModel;
import com.altevio.psql.utilities.dbeditors.DBEditorsPlugin;
import com.altevio.psql.utilities.dbeditors.Messages;
import com.altevio.psql.utilities.dbeditors.tableeditor.TableEditorModel;
import com.altevio.psql.utilities.dbeditors.tableeditor.utils.EditorImageRegistry;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorDocumentProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * Responsible for creating a single editor pane in which the sql statements for alter and create
 * tables are displayed
 * 
 */
public class SqlEditorPage extends EditorPart {
    /**
     * Set in init; createEditor and updateSqlStmts both read its table model, so init must run
     * before either of them.
     */
    private TableEditorModel editorInput;
    /**
     * Selectors for createEditor; any value other than TYPE_CREATE makes the pane show the alter
     * statement.
     */
    private static final int TYPE_ALTER = 0;
    private static final int TYPE_CREATE = 1;
    private SQLEditor createPane;
    private SQLEditor alterPane;
    private SashForm form;
    /**
     * Toggle flags: false means the next click on that pane's label maximizes it, true means the
     * next click restores the even split. Each label flips only its own flag.
     */
    private boolean maxAlterPane = false;
    private boolean maxCreatePane = false;
    /**
     * Reused on every toggle and passed to SashForm.setWeights. Index 0 is the create pane and
     * index 1 the alter pane, because the create composite is added to the sash first.
     */
    private int[] weights = { 50, 50 };
    /**
     * Built in the constructor so setLabelProperties can fetch the "maximize" and "restore" images
     * while createPartControl runs.
     */
    private EditorImageRegistry imageReg;
    /**
     * Plain labels used as buttons; setSashFormState tells them apart by comparing the event
     * source against these references.
     */
    private Label alterButton;
    private Label createButton;

    public SqlEditorPage() {
        super();
        imageReg = new EditorImageRegistry();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISaveablePart#doSaveAs()
     */
    public void doSaveAs() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite,
     * org.eclipse.ui.IEditorInput)
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        // Any input that is not a TableEditorModel fails here with a ClassCastException, so this
        // part must be opened with that input type.
        editorInput = (TableEditorModel) input;
        setPartName(input.getName());
        // The description is the localized editing-table prefix followed by the input name.
        setContentDescription(Messages.LABEL_EDITINGTABLE.get() + input.getName());

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISaveablePart#isDirty()
     */
    public boolean isDirty() {
        // Never dirty, because both panes are read-only; the workbench therefore never asks to
        // save, and doSave and doSaveAs stay empty.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Handles the select All and Copy actions in the editor
     */
    public void addGlobalActionHandlers() {

        IAction actionSelectAll = new Action() {
            public void run() {
                // Each check acts only on the pane that has focus; if neither text control has
                // focus, the command does nothing.
                if (createPane.getTextControl().isFocusControl()) {
                    createPane.getTextControl().selectAll();
                }
                if (alterPane.getTextControl().isFocusControl()) {
                    alterPane.getTextControl().selectAll();
                }

            }
        };
        // The command definition id links this action to the standard select-all command, so its
        // key binding reaches the action.
        actionSelectAll.setActionDefinitionId("org.eclipse.ui.edit.selectAll");

        Action copyAction = new Action() {
            public void run() {
                if (createPane.getTextControl().isFocusControl()) {
                    createPane.getTextControl().copy();
                }
                if (alterPane.getTextControl().isFocusControl()) {
                    alterPane.getTextControl().copy();
                }

            }

        };
        copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");

        // Registered as global handlers, so the Edit menu's Select All and Copy come to these
        // actions while this editor is active.
        IActionBars actionBars = getEditorSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), actionSelectAll);
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

        // Registering with the key binding service, using the definition ids set above, lets the
        // shortcuts trigger the actions as well.
        IKeyBindingService keyBindingService = getEditorSite().getKeyBindingService();
        keyBindingService.registerAction(copyAction);
        keyBindingService.registerAction(actionSelectAll);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.EditorPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent1) {
        // The panes are built first so that the handlers, which read createPane and alterPane when
        // they run, never find them null.
        createSqlPanes(parent1);
        addGlobalActionHandlers();
    }

    /**
     * Creates the panes that represent the Alter and Create Sql statements
     * 
     * @param parent1
     */
    private void createSqlPanes(Composite parent1) {

        // Children of a vertical SashForm are stacked in the order they are created, so the create
        // composite becomes the top pane.
        form = new SashForm(parent1, SWT.VERTICAL);

        // Create Statement
        Composite createComp = new Composite(form, SWT.NONE);
        // Two equal columns: the caption sits on the left, the toggle label is right-aligned on
        // the right, and the editor host below spans both.
        GridLayout createGl = new GridLayout(2, true);
        createGl.marginHeight = 0;
        createGl.marginWidth = 0;
        GridData createGd = new GridData(GridData.FILL_BOTH);
        createGd.horizontalSpan = 2;
        createComp.setLayout(createGl);
        createComp.setLayoutData(createGd);
        Label createSash = new Label(createComp, SWT.NONE);
        createSash.setText(Messages.LABEL_CREATE_STMT.get());
        createButton = new Label(createComp, SWT.NONE);
        // Starts with the maximize image, which matches maxCreatePane starting false.
        setLabelProperties(true, createButton);
        createButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        createButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                setSashFormState(e);
            }

        });
        Composite createEditorComp = new Composite(createComp, SWT.NONE);
        GridData createEditorGd = new GridData(GridData.FILL_BOTH);
        createEditorGd.horizontalSpan = 2;
        createEditorComp.setLayoutData(createEditorGd);
        // FillLayout makes the embedded SQL editor control fill its host.
        createEditorComp.setLayout(new FillLayout());
        createPane = createEditor(createEditorComp, TYPE_CREATE);

        // Alter Statement
        Composite alterComp = new Composite(form, SWT.NONE);

        GridLayout alterGl = new GridLayout(2, true);
        alterGl.marginHeight = 0;
        alterGl.marginWidth = 0;
        GridData alterGd = new GridData(GridData.FILL_BOTH);

        alterComp.setLayout(alterGl);
        alterComp.setLayoutData(alterGd);
        Label alterSash = new Label(alterComp, SWT.NONE);
        alterSash.setText(Messages.LABEL_ALTER_STMT.get());
        alterButton = new Label(alterComp, SWT.NONE);
        setLabelProperties(true, alterButton);
        alterButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        alterButton.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                setSashFormState(e);
            }

        });
        final Composite alterEditorComp = new Composite(alterComp, SWT.NONE);
        GridData alterEditorGd = new GridData(GridData.FILL_BOTH);
        alterEditorGd.horizontalSpan = 2;
        alterEditorComp.setLayoutData(alterEditorGd);
        alterEditorComp.setLayout(new FillLayout());
        alterPane = createEditor(alterEditorComp, TYPE_ALTER);

    }

    /**
     * Sets button image and tool tip
     * @param state true if button target is for sash form maximize and false if it is for restore
     * @param buttonLabel label holds the buttont
     */
    private void setLabelProperties(boolean state, Label buttonLabel) {
        // The caller passes the flag before flipping it. False means the pane is about to be
        // maximized, so the label switches to the restore image and tooltip.
        if (state == false) {
            buttonLabel.setImage(imageReg.getImage("restore"));
            buttonLabel.setToolTipText(Messages.TOOLTIP_RESTORE.get());

        } else {
            buttonLabel.setImage(imageReg.getImage("maximize"));
            buttonLabel.setToolTipText(Messages.TOOLTIP_MAXMIZE.get());
        }

    }

    /**
     * Sets the state of the sash form based on the user selection
     * 
     * @param e
     */
    private void setSashFormState(MouseEvent e) {
        // The label and the weights are both set from the flag's old value, and only then is the
        // flag flipped. For example, a first click on alter gives the restore icon, weights 0/100
        // and flag true; a second click gives the maximize icon, weights 50/50 and flag false.
        if (e.getSource() == alterButton) {

            setLabelProperties(maxAlterPane, alterButton);
            setSashFormWeights(maxAlterPane, alterButton);
            maxAlterPane = !maxAlterPane;
        }

        if (e.getSource() == createButton) {
            setLabelProperties(maxCreatePane, createButton);
            setSashFormWeights(maxCreatePane, createButton);
            maxCreatePane = !maxCreatePane;
        }
    }

    /**
     * Sets the weights dimisions for the sash form based on user selection
     * 
     * @param state
     * @param buttonLabel
     */
    private void setSashFormWeights(boolean state, Label buttonLabel) {
        // if maximized state then set the sashform to defaults
        if (state) {
            // A pane that was maximized goes back to the even 50/50 split.
            weights[0] = 50;
            weights[1] = 50;
        }
        else {
            // if creating the then maximize the top sash otherwise maximize the lower sash
            if (buttonLabel == createButton) {
                // Maximizing create gives all space to the top pane (100/0), hiding alter;
                // maximizing alter does the reverse (0/100).
                weights[0] = 100;
                weights[1] = 0;
            }
            else if (buttonLabel == alterButton) {
                weights[0] = 0;
                weights[1] = 100;
            }
        }
        // setWeights needs one entry per sash child; there are two composites, so the two-entry
        // array matches.
        form.setWeights(weights);
        form.redraw();

    }

    /**
     * Creates Sql Text editors for the alter and create statement
     * 
     * @param comp
     * @param type determines if this is alter or create statement
     */
    private SQLEditor createEditor(Composite comp, int type) {
        // Each pane is a separate SQLEditor placed inside this part, and it uses this page's
        // editor site.
        SQLEditor sqlEditor = new SQLEditor();
        ITableModel tableModel = editorInput.getTableModel();
        // A new TableEditorModel wraps the same table model, so each embedded editor has its own
        // input and document provider but reads the same table.
        TableEditorModel editModel = new TableEditorModel(tableModel);

        SqlEditorDocumentProvider documentProvider = new SqlEditorDocumentProvider();
        // A non-modifiable provider makes the pane read-only, which is why isDirty can always
        // return false.
        documentProvider.setIsModifiable(false);
        editModel.setDocumentProvider(documentProvider);
        try {
            sqlEditor.init(getEditorSite(), editModel);
        }
        catch (PartInitException e) {
            // An init failure is shown and logged, but createPartControl still runs afterwards.
            DBEditorsPlugin.getDefault().showDialogAndLog(e);
        }
        sqlEditor.createPartControl(comp);

        // TYPE_CREATE loads the create statement; every other type loads the alter statement.
        if (type == TYPE_CREATE) {
            sqlEditor.setSqlString(tableModel.getCreateTableStatement());
        }
        else {
            sqlEditor.setSqlString(tableModel.getAlterTableStatement());
        }
        return sqlEditor;

    }

    /**
     * Updates the panes in the editor based on any changes made through table editor
     */
    public void updateSqlStmts() {
        // Both statements are fetched again from the table model; createPane and alterPane must
        // already exist, so createPartControl must have run.
        ITableModel tableModel = editorInput.getTableModel();
        createPane.setSqlString(tableModel.getCreateTableStatement());
        alterPane.setSqlString(tableModel.getAlterTableStatement());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
    }

}
