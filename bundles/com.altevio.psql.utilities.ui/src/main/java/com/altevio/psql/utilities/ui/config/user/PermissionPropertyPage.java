/*
 * Shows and edits the privileges of the user or group this property page was opened on. It works
 * at four levels: database-wide checkboxes, a tree of tables with their columns, and, when the
 * database reports long metadata, stored procedure and view tables. createContents builds every
 * tab up front, but each grid viewer gets its content only the first time its tab is selected,
 * with a flag per viewer so this happens once. Checkbox and cell edits write straight into
 * IPrivileges objects taken from the element. performOk then calls the element's save, and
 * performCancel calls its undo. The table tree starts with a synthetic row that shows the combined
 * state of each column across all tables and applies a grant or revoke to every table at once.
 */
package com.altevio.psql.utilities.ui.config.user;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IGroup;
import com.altevio.psql.utilities.core.IPrivileged;
import com.altevio.psql.utilities.core.IPrivileges;
import com.altevio.psql.utilities.core.IServerDatabase;
import com.altevio.psql.utilities.core.IStoredProcedure;
import com.altevio.psql.utilities.core.ITable;
import com.altevio.psql.utilities.core.IUser;
import com.altevio.psql.utilities.core.IView;
import com.altevio.psql.utilities.core.LoginException;
import com.altevio.psql.utilities.core.NotFoundException;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;
import com.altevio.psql.utilities.ui.config.properties.FieldEditorPropertyPage;
import com.altevio.ui.Plugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class PermissionPropertyPage extends FieldEditorPropertyPage {

   public static final String EMPTY_STRING = ""; //$NON-NLS-1$
   /**
    * Column property keys. The same strings pass from each viewer's setColumnProperties into the
    * cell modifiers and into the bulk helpers setPrivilege, canBulkModifyTableProperty and
    * computeBulkStateForTables. Renaming one therefore changes every switch that compares against
    * it.
    */
   public static final String COLUMN_NAME = "name"; //$NON-NLS-1$
   public static final String COLUMN_SELECT = "select"; //$NON-NLS-1$
   public static final String COLUMN_UPDATE = "update"; //$NON-NLS-1$
   public static final String COLUMN_INSERT = "insert"; //$NON-NLS-1$
   public static final String COLUMN_DELETE = "delete"; //$NON-NLS-1$
   public static final String COLUMN_ALTER = "alter"; //$NON-NLS-1$
   public static final String COLUMN_REFERENCE = "reference"; //$NON-NLS-1$
   public static final String COLUMN_EXECUTE = "execute"; //$NON-NLS-1$
   public static final String COLUMN_UNMASK = "unmask"; //$NON-NLS-1$

   /**
    * Marker type for the "select all" row. PrivilegeContentProvider.getElements puts a new
    * instance at the front of the tree's root elements. The cell modifier and the label provider
    * test for it with instanceof to route edits to bulkUpdateTables and to draw the combined
    * state.
    */
   private static final class BulkPrivilegeRow {
   }


   /**
    * A user whose group membership differs from this value gets only an explanatory notice instead
    * of the editors, and performOk then returns without saving.
    */
   private static final String GROUP_PUBLIC = "PUBLIC"; //$NON-NLS-1$
   /**
    * Holds the database tab, the table tab and, when long metadata is on, the stored procedure and
    * view tabs; each tab adds its own selection listener to it.
    */
   private TabFolder tabFolder;

   private Composite tableTabParent;
   /**
    * Becomes true once the table tree has its content and label providers.
    * buildTablePermissionViewer and ensureTableViewerBuilt check it so the table list is loaded
    * only once.
    */
   private boolean isViewerFilled;

   private Composite spTabParent;
   private Composite viewTabParent;

   private TreeViewer ttViewer;
   private TableViewer spViewer;
   private TableViewer viewViewer;

   /**
    * Same once-only guards as isViewerFilled, for the stored procedure and view tables.
    */
   private boolean isspViewerFilled;
   private boolean isviewViewerFilled;

   /**
    * Images from the shared plugin registry, loaded in createContents. checked and unchecked show
    * a boolean privilege. dashed marks a privilege already held at the other level of the
    * table/column pair, or a mixed state in the bulk row.
    */
   private Image checked;
   private Image unchecked;
   private Image dashed;

   private IServerDatabase database;
   /**
    * The element the page was opened on. Every privilege read and write, for the database, tables,
    * columns, procedures and views, goes through it, and performOk and performCancel commit or
    * roll back through it.
    */
   private IPrivileged user;
   /**
    * Kept as fields because the cell modifiers call fireLabelUpdateEvent on them after each edit;
    * each is null until its tab has been selected once.
    */
   private PrivilegeLabelProvider labelProvider;
   private ViewPrivilegeLabelProvider viewLabelProvider;
   private SPPrivilegeLabelProvider spLabelProvider;
   /**
    * Ten database-level check buttons. Their index order must match both the if-chain in
    * buildDbTab's listener and loadDbDefaults, since each button's meaning comes only from its
    * index.
    */
   private Button[] dbPermissions;
   /**
    * Result of isLongMetadata; only when it is true are the stored procedure and view tabs built.
    */
   private boolean databaseType;


   /**
    * Builds the page in one of two shapes, depending on the element. A user outside the PUBLIC
    * group gets a wrapped notice label. Everyone else gets the tab folder with the database tab,
    * the table tab and possibly the procedure and view tabs. Any exception during construction is
    * shown and logged, and the page keeps whatever was built before the failure.
    */
   protected Control createContents(Composite parent) {
      noDefaultAndApplyButton();
      checked = Plugin.getDefault().getImageRegistry().get("checked"); //$NON-NLS-1$
      unchecked = Plugin.getDefault().getImageRegistry().get("unchecked"); //$NON-NLS-1$
      dashed = Plugin.getDefault().getImageRegistry().get("dcheck"); //$NON-NLS-1$

      // The element must be an IPrivileged, and its database must be an IServerDatabase; both
      // casts happen before the try block, so a mismatch is not caught by the handler below.
      user = (IPrivileged) getElement();
      database = (IServerDatabase) user.getDatabase();

      // Every control below is created inside this composite, while the method returns the
      // caller's parent.
      Composite container = getComposite(parent);
      try {
         if (user != null) {
            if (user instanceof IUser)
               PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.userPermPropPage"); //$NON-NLS-1$
            else if (user instanceof IGroup)
               PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.groupPermPropPage"); //$NON-NLS-1$
         }

         // Only IUser elements are tested for group membership. For example, a user whose
         // membership is "SALES" sees just the notice, while a group element or a user in PUBLIC
         // always reaches the tab folder.
         if (user instanceof IUser && !GROUP_PUBLIC.equals(((IUser) user).getGroupMembership())) {
            Composite container1 = createDefaultComposite(container);
            Label label = new Label(container1, SWT.WRAP);
            GridData d = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
            d.heightHint = 200;
            d.widthHint = 300;
            d.horizontalSpan = 2;
            label.setLayoutData(d);
            label.setText(Messages.DBPERM_USER_NOTIFY.get());
            // Called again after the notice is built, so the Apply and Restore Defaults buttons
            // stay hidden in this branch too.
            noDefaultAndApplyButton();
         } else {
            // Tab order is fixed by call order: database first, then tables, then stored
            // procedures, then views.
            tabFolder = new TabFolder(container, SWT.NONE);
            tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
            buildDbTab();
            buildTableTab();
            // Stored in the field databaseType; only when it is true are the stored procedure and
            // view tabs built.
            databaseType = database.isLongMetadata();
            if (databaseType) {
               buildSPTab();
               buildViewTab();
            }
         }
      } catch (Exception e) {
         // A failure while building any tab is shown and logged here, and the later tabs are then
         // not built.
         DBNavigatorPlugin.getDefault().showDialogAndLog(e);
      }
      return parent;
   }


   /**
    * Builds the database tab. It has ten check buttons that share one listener, and the listener
    * picks a setter by matching the event source against the array slots. Each click is written at
    * once into user.getPrivileges(), and nothing is committed until performOk calls save. The
    * buttons get their starting state from loadDbDefaults once they all exist.
    */
   private void buildDbTab(){
      TabItem dbTab = new TabItem(tabFolder, SWT.NONE);
      dbTab.setText(Messages.DBPERM_LABEL.get());
      Composite container = getComposite(tabFolder);
      dbTab.setControl(container);

      // Logic for when the checkbox is clicked
      SelectionAdapter selListener = new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            try{
               // Identity comparison against dbPermissions, so the listener depends on the array
               // being fully populated before any click arrives; slot 0 is create-table and slot 9
               // is unmask.
               if(e.getSource() == dbPermissions[0])
                  user.getPrivileges().setCreateTable(dbPermissions[0].getSelection());
               else if(e.getSource() == dbPermissions[1])
                  user.getPrivileges().setSelect(dbPermissions[1].getSelection());
               else if(e.getSource() == dbPermissions[2])
                  user.getPrivileges().setUpdate(dbPermissions[2].getSelection());
               else if(e.getSource() == dbPermissions[3])
                  user.getPrivileges().setInsert(dbPermissions[3].getSelection());
               else if(e.getSource() == dbPermissions[4])
                  user.getPrivileges().setDelete(dbPermissions[4].getSelection());
               else if(e.getSource() == dbPermissions[5])
                  user.getPrivileges().setAlter(dbPermissions[5].getSelection());
               else if(e.getSource() == dbPermissions[6])
                  user.getPrivileges().setReferences(dbPermissions[6].getSelection());
               else if(e.getSource() == dbPermissions[7])
                  user.getPrivileges().setCreateView(dbPermissions[7].getSelection());
               else if(e.getSource() == dbPermissions[8])
                  user.getPrivileges().setCreateSP(dbPermissions[8].getSelection());
               else if(e.getSource() == dbPermissions[9])
                  user.getPrivileges().setUnmask(dbPermissions[9].getSelection());
            }
            catch(Exception ex){
               // A setter failure is shown in a dialog but the checkbox keeps its new visual
               // state.
               DBNavigatorPlugin.getDefault().showDialog(ex);
            }
         }
      };

      // Ten slots, matching the ten branches of the listener above and the ten reads in
      // loadDbDefaults.
      dbPermissions = new Button[10];
      dbPermissions[0] = new Button(container, SWT.CHECK);
      dbPermissions[0].setText(Messages.DBPERM_CREATE_TABLE_LABEL.get());
      dbPermissions[0].addSelectionListener(selListener);

      dbPermissions[1] = new Button(container, SWT.CHECK);
      dbPermissions[1].setText(Messages.DBPERM_SELECT_LABEL.get());
      dbPermissions[1].addSelectionListener(selListener);

      dbPermissions[2] = new Button(container, SWT.CHECK);
      dbPermissions[2].setText(Messages.DBPERM_UPDATE_LABEL.get());
      dbPermissions[2].addSelectionListener(selListener);

      dbPermissions[3] = new Button(container, SWT.CHECK);
      dbPermissions[3].setText(Messages.DBPERM_INSERT_LABEL.get());
      dbPermissions[3].addSelectionListener(selListener);

      dbPermissions[4] = new Button(container, SWT.CHECK);
      dbPermissions[4].setText(Messages.DBPERM_DELETE_LABEL.get());
      dbPermissions[4].addSelectionListener(selListener);

      dbPermissions[5] = new Button(container, SWT.CHECK);
      dbPermissions[5].setText(Messages.DBPERM_ALTER_LABEL.get());
      dbPermissions[5].addSelectionListener(selListener);

      dbPermissions[6] = new Button(container, SWT.CHECK);
      dbPermissions[6].setText(Messages.DBPERM_REFERENCE_LABEL.get());
      dbPermissions[6].addSelectionListener(selListener);

      dbPermissions[7] = new Button(container, SWT.CHECK);
      dbPermissions[7].setText(Messages.DBPERM_CREATE_VIEW_LABEL.get());
      dbPermissions[7].addSelectionListener(selListener);

      dbPermissions[8] = new Button(container, SWT.CHECK);
      dbPermissions[8].setText(Messages.DBPERM_CREATE_SP_LABEL.get());
      dbPermissions[8].addSelectionListener(selListener);

      dbPermissions[9] = new Button(container, SWT.CHECK);
      dbPermissions[9].setText(Messages.DBPERM_UNMASK_LABEL.get());
      dbPermissions[9].addSelectionListener(selListener);

      // Runs last because it indexes every slot of dbPermissions.
      loadDbDefaults();
   }

   /**
    * Copies the element's current database-level flags into the ten buttons in index order.
    * Exceptions are swallowed. If the fourth read throws, for example, buttons 0 to 2 show real
    * values and buttons 3 to 9 keep their initial unchecked state.
    */
   private void loadDbDefaults(){
      try{
         IPrivileges p = user.getPrivileges();
         dbPermissions[0].setSelection(p.getCreateTable());
         dbPermissions[1].setSelection(p.getSelect());
         dbPermissions[2].setSelection(p.getUpdate());
         dbPermissions[3].setSelection(p.getInsert());
         dbPermissions[4].setSelection(p.getDelete());
         dbPermissions[5].setSelection(p.getAlter());
         dbPermissions[6].setSelection(p.getReferences());
         dbPermissions[7].setSelection(p.getCreateView());
         dbPermissions[8].setSelection(p.getCreateSP());
         dbPermissions[9].setSelection(p.getUnmask());
      }
      catch(Exception e){
      }
   }

   /**
    * Only commit point of the page: delegates to the element's save. Whatever the checkbox and
    * cell edits wrote into its privilege objects is left for that call. A failure is shown and
    * logged under the permission error title.
    */
   private void saveDbSettings() {
      try{
         user.save();
      }
      catch(Exception e){
         DBNavigatorPlugin.getDefault().showDialogAndLog(e, Messages.DBPERM_ERR_TITLE.get());
      }
   }

   /**
    * Rollback counterpart of saveDbSettings, reached from performCancel; failures are shown and
    * logged the same way.
    */
   private void undoDbSettings() {
      try{
         user.undo();
      }
      catch(Exception e){
         DBNavigatorPlugin.getDefault().showDialogAndLog(e, Messages.DBPERM_ERR_TITLE.get());
      }
   }

   /**
    * Creates the table tab and its tree viewer shell, with headers, column properties and cell
    * editors. Content comes only after a tab selection listener fires for this tab. The tree has
    * eight columns: the name, then select, update, insert, delete, alter, reference and unmask.
    */
   private void buildTableTab() {
      TabItem tableTab = new TabItem(tabFolder, SWT.NONE);
      tableTab.setText(Messages.TABLEPERM_LABEL.get());
      tableTabParent = createDefaultComposite(tabFolder);
      tableTab.setControl(tableTabParent);

      // SINGLE with FULL_SELECTION gives one selectable row spanning all columns, which the
      // checkbox editors rely on to act on the clicked row.
      ttViewer = new TreeViewer(tableTabParent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
      ttViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
      Tree table = ttViewer.getTree();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      new TreeColumn(table, SWT.CENTER).setText(Messages.TABLEPERM_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_SELECT_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_UPDATE_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_INSERT_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_DELETE_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_ALTER_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_REFERENCE_LABEL.get());
      new TreeColumn(table, SWT.CENTER).setText(Messages.DBPERM_UNMASK_LABEL.get());

      // Position matters: index i of this array names the property that the cell modifier receives
      // for tree column i, so it must line up with the header order above.
      ttViewer.setColumnProperties(new String[] {COLUMN_NAME, COLUMN_SELECT, COLUMN_UPDATE, COLUMN_INSERT, COLUMN_DELETE, COLUMN_ALTER, COLUMN_REFERENCE, COLUMN_UNMASK});
      ttViewer.setCellModifier(new PrivilegeCellModifier());
      // Column 0 gets no editor, so names cannot be edited. Each CheckboxCellEditor flips the
      // value returned by getValue when the cell is activated and passes the flipped Boolean to
      // modify.
      ttViewer.setCellEditors(new CellEditor[] {null, new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree()), new CheckboxCellEditor(ttViewer.getTree())});

      // Packed here against headers only, since no rows exist yet; buildTablePermissionViewer
      // packs again after content arrives.
      TreeColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }

      // Fill the table tree lazily, the first time its tab is selected
      tabFolder.addSelectionListener(new SelectionAdapter() {
         // Every tab adds its own listener to the same folder, so each listener sees all tab
         // changes and acts only when the selected item is its own tab.
         public void widgetSelected(SelectionEvent e) {
            if (e.item == tableTab)
               buildTablePermissionViewer();
         }
      });
   }

   /**
    * Attaches the content and label providers on first use. Creating PrivilegeContentProvider
    * loads every table of the database under a busy cursor, which is why this is put off until the
    * tab is shown.
    */
   private void buildTablePermissionViewer() {
      if (isViewerFilled)
         return;
      // Set before the load starts, so a second selection of the tab during or after loading
      // returns immediately instead of rebuilding.
      isViewerFilled = true;

      Tree table = ttViewer.getTree();

      // Must come before setInput, because setInput asks the content provider for the root
      // elements at once.
      ttViewer.setContentProvider(new PrivilegeContentProvider());
      labelProvider = new PrivilegeLabelProvider();
      ttViewer.setLabelProvider(labelProvider);
      // Any input that is neither a Privilege nor a Boolean makes getElements return the bulk row
      // followed by all table rows, so a fresh Object serves as the root.
      ttViewer.setInput(new Object());

      // Repacked after the rows exist, so widths fit the actual table names and images.
      TreeColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }

      // Forces the tab's composite to lay out and repaint now that the tree holds rows.
      tableTabParent.layout(true);
      tableTabParent.update();

   }


   /**
    * Builds the view tab's table viewer with six columns: name, select, update, insert, delete and
    * alter. Its content is filled on first selection, as with the table tab.
    */
   private void buildViewTab() {
      TabItem viewTab = new TabItem(tabFolder, SWT.NONE);
      viewTab.setText(Messages.VIEWPERM_LABEL.get());
      viewTabParent = createDefaultComposite(tabFolder);
      viewTab.setControl(viewTabParent);

      viewViewer = new TableViewer(viewTabParent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
      viewViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
      Table table = viewViewer.getTable();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      new TableColumn(table, SWT.CENTER).setText(Messages.VIEWPERM_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_SELECT_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_UPDATE_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_INSERT_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_DELETE_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_ALTER_LABEL.get());

      // Order must match the header columns above, since the cell modifier receives the property
      // at the edited column's index.
      viewViewer.setColumnProperties(new String[] {COLUMN_NAME, COLUMN_SELECT, COLUMN_UPDATE, COLUMN_INSERT, COLUMN_DELETE, COLUMN_ALTER});
      viewViewer.setCellModifier(new ViewPrivilegeCellModifier());
      viewViewer.setCellEditors(new CellEditor[] {null, new CheckboxCellEditor(viewViewer.getTable()), new CheckboxCellEditor(viewViewer.getTable()), new CheckboxCellEditor(viewViewer.getTable()), new CheckboxCellEditor(viewViewer.getTable()), new CheckboxCellEditor(viewViewer.getTable()), new CheckboxCellEditor(viewViewer.getTable())});

      TableColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }

      // Fires on every tab change and only builds when the view tab itself is selected.
      tabFolder.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            if (e.item == viewTab)
               buildViewPermissionViewer();
         }
      });
   }

   /**
    * Fills the view table once, then replaces the packed widths with fixed ones.
    */
   private void buildViewPermissionViewer() {
      if (isviewViewerFilled)
         return;
      isviewViewerFilled = true;
      Table table = viewViewer.getTable();

      viewViewer.setContentProvider(new ViewPrivilegeContentProvider());
      viewLabelProvider = new ViewPrivilegeLabelProvider();
      viewViewer.setLabelProvider(viewLabelProvider);
      viewViewer.setInput(new Object());

      TableColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }
      // Fixed widths override the pack just done: 70 pixels for the name and 60 for each of the
      // five privilege columns.
      table.getColumn(0).setWidth(70);
      table.getColumn(1).setWidth(60);
      table.getColumn(2).setWidth(60);
      table.getColumn(3).setWidth(60);
      table.getColumn(4).setWidth(60);
      table.getColumn(5).setWidth(60);

      viewTabParent.layout(true);
      viewTabParent.update();
   }

   /**
    * Builds the stored procedure tab with three columns, name, execute and alter, and loads its
    * rows on first selection.
    */
   private void buildSPTab() {
      TabItem spTab = new TabItem(tabFolder, SWT.NONE);
      spTab.setText(Messages.SPPERM_LABEL.get());
      spTabParent = createDefaultComposite(tabFolder);
      spTab.setControl(spTabParent);

      spViewer = new TableViewer(spTabParent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
      spViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
      Table table = spViewer.getTable();
      table.setHeaderVisible(true);
      table.setLinesVisible(true);
      new TableColumn(table, SWT.CENTER).setText(Messages.SPPERM_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_EXECUTE_LABEL.get());
      new TableColumn(table, SWT.CENTER).setText(Messages.DBPERM_ALTER_LABEL.get());

      // Three properties, in header order; the execute key is used only on this tab.
      spViewer.setColumnProperties(new String[] {COLUMN_NAME, COLUMN_EXECUTE, COLUMN_ALTER});
      spViewer.setCellModifier(new SPPrivilegeCellModifier());
      spViewer.setCellEditors(new CellEditor[] {null, new CheckboxCellEditor(spViewer.getTable()), new CheckboxCellEditor(spViewer.getTable())});

      TableColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }

      // Like the table and view tabs, it loads on first selection of its own tab only.
      tabFolder.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            if (e.item == spTab)
               buildSPPermissionViewer();
         }
      });
   
   }

   /**
    * Builds the table tree if no tab selection has done so yet, using the same once-only flag.
    */
   private void ensureTableViewerBuilt() {
      if (!isViewerFilled)
         buildTablePermissionViewer();
   }

   /**
    * Applies one privilege to every table of the database. It reads each table's privileges fresh
    * from the element and skips tables where canBulkModifyTableProperty says the column level
    * already grants it. The work runs under the workbench busy-cursor service, which returns only
    * after the runnable ends. Afterwards the tree is refreshed so the bulk row and the table rows
    * show the new state.
    */
   private void bulkUpdateTables(final String property, final boolean grant) {
      try {
         PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
               new IRunnableWithProgress() {
                  public void run(IProgressMonitor monitor) {
                     try {
                        // The table list is read again here instead of using the content
                        // provider's rows, so the bulk change covers every table the database
                        // reports at this moment.
                        String[] tableNames = database.getTables().getNames();
                        monitor.beginTask(Messages.TABLEPERM_PROGRESS_MSG.get(), tableNames.length);
                        for (int i = 0; i < tableNames.length; i++) {
                           String tableName = tableNames[i];
                           try {
                              IPrivileges priv = user.getTablePrivileges(tableName);
                              // For example, granting select over tables A, B and C where B's
                              // columns already grant select sets A and C and leaves B alone.
                              // Delete, alter and reference never skip a table.
                              if (canBulkModifyTableProperty(priv, property))
                                 setPrivilege(priv, property, grant);
                           } catch (Exception e) {
                              // A failure on one table is shown and the loop moves on to the next
                              // table.
                              DBNavigatorPlugin.getDefault().showDialog(e);
                           } finally {
                              // In finally so the progress bar advances one unit per table even
                              // when that table fails.
                              monitor.worked(1);
                           }
                        }
                     } catch (Exception e) {
                        DBNavigatorPlugin.getDefault().showDialog(e);
                     } finally {
                        monitor.done();
                     }
                  }
               });
      } catch (Exception e) {
         DBNavigatorPlugin.getDefault().showDialog(e);
      }
      // Runs even when the bulk operation failed, so the tree always shows whatever state the
      // privilege objects now hold.
      refreshTableViewerSafely();
   }

   /**
    * Decides whether a bulk change may touch one table. Select, update, insert and unmask are
    * blocked when the table's column-level privileges already grant that property. Every other
    * property, and any failed lookup, allows the change.
    */
   private boolean canBulkModifyTableProperty(IPrivileges priv, String property) {
      if (COLUMN_SELECT.equals(property) || COLUMN_UPDATE.equals(property) || COLUMN_INSERT.equals(property) || COLUMN_UNMASK.equals(property)) {
         try {
            // Looked up through the privilege's parent, keyed by the table name, which mirrors the
            // dashed-image check in PrivilegeLabelProvider.
            IPrivileges columnPrivs = priv.getParent().getTableColumnPrivileges(priv.getName());
            if (COLUMN_SELECT.equals(property))
               return !columnPrivs.getSelect();
            if (COLUMN_UPDATE.equals(property))
               return !columnPrivs.getUpdate();
            if (COLUMN_INSERT.equals(property))
               return !columnPrivs.getInsert();
            if (COLUMN_UNMASK.equals(property))
               return !columnPrivs.getUnmask();
         } catch (Exception e) {
            // A lookup failure does not block the bulk change for this table.
            return true;
         }
      }
      // Delete, alter, reference, execute and unrecognised keys all reach here and are allowed.
      return true;
   }

   /**
    * Maps a column property key to the matching setter on one IPrivileges. An unknown key, such as
    * the name column, changes nothing.
    */
   private void setPrivilege(IPrivileges priv, String property, boolean grant) throws Exception {
      if (COLUMN_SELECT.equals(property))
         priv.setSelect(grant);
      else if (COLUMN_INSERT.equals(property))
         priv.setInsert(grant);
      else if (COLUMN_UPDATE.equals(property))
         priv.setUpdate(grant);
      else if (COLUMN_DELETE.equals(property))
         priv.setDelete(grant);
      else if (COLUMN_REFERENCE.equals(property))
         priv.setReferences(grant);
      else if (COLUMN_EXECUTE.equals(property))
         priv.setExecute(grant);
      else if (COLUMN_ALTER.equals(property))
         priv.setAlter(grant);
      else if (COLUMN_UNMASK.equals(property))
         priv.setUnmask(grant);
   }

   /**
    * Recomputes every label in the table tree and refreshes it, with drawing suspended meanwhile.
    * Any exception is dropped, so a failed refresh never disturbs the caller.
    */
   private void refreshTableViewerSafely() {
      try {
         Tree table = ttViewer.getTree();
         // Suspends painting so the label event and refresh land as one repaint; the inner finally
         // restores drawing even if refresh throws.
         table.setRedraw(false);
         try {
            if (labelProvider != null)
               labelProvider.fireLabelUpdateEvent();
            ttViewer.refresh();
         } finally {
            // Must run even on failure, or the tree would stay frozen on screen.
            table.setRedraw(true);
         }
      } catch (Exception e) {
         // ignore refresh failures
      }
   }

   /**
    * Combines one property across all tables. It returns 1 when every table grants it, -1 as soon
    * as both a granted and a withheld table have been seen, and 0 otherwise. Each call walks the
    * whole table list again. The label provider calls it once per bulk column each time that row's
    * images are computed, and getValue calls it once per bulk edit.
    */
   private int computeBulkStateForTables(String property) {
      boolean hasOn = false;
      boolean hasOff = false;
      try {
         String[] tableNames = database.getTables().getNames();
         for (int i = 0; i < tableNames.length; i++) {
            IPrivileges priv = user.getTablePrivileges(tableNames[i]);
            boolean value = false;
            if (COLUMN_SELECT.equals(property)) value = priv.getSelect();
            else if (COLUMN_INSERT.equals(property)) value = priv.getInsert();
            else if (COLUMN_UPDATE.equals(property)) value = priv.getUpdate();
            else if (COLUMN_DELETE.equals(property)) value = priv.getDelete();
            else if (COLUMN_ALTER.equals(property)) value = priv.getAlter();
            else if (COLUMN_REFERENCE.equals(property)) value = priv.getReferences();
            else if (COLUMN_UNMASK.equals(property)) value = priv.getUnmask();
            // Unknown keys leave value false for every table, so they end up as state 0.
            if (value) {
               hasOn = true;
            } else {
               hasOff = true;
            }
            // Stops early on the first mix. For tables A on, B off and C on, the method returns -1
            // after B without reading C.
            if (hasOn && hasOff)
               return -1; // mixed
         }
      } catch (Exception e) {
         // use the states gathered so far
      }
      // Also covers a lookup failure: if A reads as granted and the read for B throws, the states
      // gathered so far give 1.
      if (hasOn && !hasOff)
         return 1; // all granted
      if (!hasOn && hasOff)
         return 0; // none
      // Reached when no table was seen, for example an empty database or a failure on the first
      // table, and reported the same as none granted.
      return 0;
   }

   /**
    * Turns a bulk state into an image: positive gives checked, negative (mixed) gives dashed, and
    * zero gives unchecked.
    */
   private Image imageForBulkState(int state) {
      if (state > 0)
         return checked;
      if (state < 0)
         return dashed;
      return unchecked;
   }

   /**
    * Fills the stored procedure table once, then sets fixed widths of 150 pixels for the name and
    * 125 for execute and alter.
    */
   private void buildSPPermissionViewer() {
      if (isspViewerFilled)
         return;
      isspViewerFilled = true;
      Table table = spViewer.getTable();

      spViewer.setContentProvider(new SPPrivilegeContentProvider());
      spLabelProvider = new SPPrivilegeLabelProvider();
      spViewer.setLabelProvider(spLabelProvider);
      spViewer.setInput(new Object());

      TableColumn[] columns = table.getColumns();
      for (int i = 0; i < columns.length; i++) {
         columns[i].pack();
      }
      // Overrides the pack above with fixed widths.
      table.getColumn(0).setWidth(150);
      table.getColumn(1).setWidth(125);
      table.getColumn(2).setWidth(125);

      spTabParent.layout(true);
      spTabParent.update();
   }

   /**
    * Left empty because createContents removes the Restore Defaults button.
    */
   protected void performDefaults() {
   }

   /**
    * Commits through the element. It always returns true, so the dialog closes even when save
    * fails; that failure has already been shown by saveDbSettings.
    */
   public boolean performOk() {
      try {
         // Users who were shown only the notice have nothing to save, so OK returns at once.
         if (user instanceof IUser && !GROUP_PUBLIC.equals(((IUser)user).getGroupMembership()))
            return true;
      }
      catch (Exception e) {
         // If the membership check itself throws, the error is shown and the save still goes
         // ahead.
         DBNavigatorPlugin.getDefault().showDialog(e);
      }

      saveDbSettings();

      return true;
   }

   /**
    * Undoes through the element on every cancel, including the notice case, and always lets the
    * dialog close.
    */
   public boolean performCancel() {
      undoDbSettings();
      return true;
   }

   /**
    * Supplies the table tree. Its roots are the bulk row plus one Privilege per table, and each
    * table expands into Privilege objects for its columns.
    */
   private class PrivilegeContentProvider implements ITreeContentProvider {
      /**
       * Starts empty so getElements returns just the bulk row if loading never assigns a new
       * array.
       */
      private Privilege[] tablePrivs = new Privilege[0];
      PrivilegeContentProvider() {
         try {
            // busyCursorWhile returns only once the runnable ends, so the rows are ready before
            // setInput calls getElements.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                  new IRunnableWithProgress() {
                     public void run(IProgressMonitor monitor) {
                        try {
                           String[] tableNames = database.getTables().getNames();
                           monitor.beginTask(Messages.TABLEPERM_PROGRESS_MSG.get(), tableNames.length);
                           // Sized to the table count before the loop, so the array length always
                           // matches the name list.
                           tablePrivs = new Privilege[tableNames.length];
                           for (int i = 0; i < tableNames.length; i++) {
                              ITable tm = database.getTables().getTable(tableNames[i]);
                              tablePrivs[i] = new Privilege(tableNames[i], tm);
                              monitor.worked(1);
                           }
                        } catch (Exception e) {
                           // Load errors are shown as a dialog with the table permission error
                           // title, and monitor.done still runs afterwards.
                           MessageDialog.openError(getShell(), Messages.TABLEPERM_ERR_TITLE.get(), e.getLocalizedMessage());
                        }
                        monitor.done();
                     }
                  });
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }

      /**
       * Only Privilege parents have children; column rows answer with an empty array from
       * Privilege.getChildren.
       */
      public Object[] getChildren(Object parent) {
         if (parent instanceof Privilege)
            return ((Privilege)parent).getChildren();
         else {
            return new Object[0];
         }
      }

      public Object getParent(Object element) {
         return null;
      }


      /**
       * Only table rows can be expanded. Column rows and the bulk row are leaves.
       */
      public boolean hasChildren(Object element) {
         if (element instanceof Privilege)
            return ((Privilege)element).isTablePrivilege();
         return false;
      }

      /**
       * Three cases. A Privilege input gives its name followed by seven Booleans in column order.
       * A Boolean input gives nothing. Any other input, which is what buildTablePermissionViewer
       * passes, gives the roots.
       */
      public Object[] getElements(Object parent) {
         if (parent instanceof Privilege) {
            Privilege priv = ((Privilege)parent);
            return new Object[] {priv.getName(),
                  new Boolean(priv.getPrivileges().getSelect()),
                  new Boolean(priv.getPrivileges().getUpdate()),
                  new Boolean(priv.getPrivileges().getInsert()),
                  new Boolean(priv.getPrivileges().getDelete()),
                  new Boolean(priv.getPrivileges().getAlter()),
                  new Boolean(priv.getPrivileges().getReferences()),
                  new Boolean(priv.getPrivileges().getUnmask())};
         } else if (parent instanceof Boolean) {
            // A Boolean has no elements of its own.
            return new Object[0];
         } else {
            // The roots are the bulk row followed by the tables, so with two tables the root array
            // holds three elements and table i sits at index i + 1.
            Object[] elements = new Object[tablePrivs.length + 1];
            elements[0] = new BulkPrivilegeRow();
            System.arraycopy(tablePrivs, 0, elements, 1, tablePrivs.length);
            return elements;
         }
      }

      public void dispose() {
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }
   }


   /**
    * Decides which table-tree cells are editable, reads their current values and writes the edits
    * back. Bulk-row edits are handed to bulkUpdateTables.
    */
   private class PrivilegeCellModifier implements ICellModifier {
      public boolean canModify(Object element, String property) {
         // Every column of the bulk row except the name can be toggled.
         if (element instanceof BulkPrivilegeRow) {
            return !COLUMN_NAME.equals(property);
         }
         boolean rtn;
         Privilege p = (Privilege) element;
         IPrivileges priv = p.getPrivileges();
         boolean isTabPriv = p.isTablePrivilege();
         IPrivileges parentPriv = null;
         // Finds the other level of the table/column pair. For a table row it is the column-level
         // privileges, and for a column row it is the table-level privileges, fetched from the
         // privilege's parent under the privilege's name. A failed lookup is shown and leaves
         // parentPriv null.
         try {
            if (isTabPriv)
               parentPriv = priv.getParent().getTableColumnPrivileges(priv.getName());
            else
               parentPriv = priv.getParent().getTablePrivileges(priv.getName());
         } catch (NotFoundException e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         } catch (LoginException e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         } catch (DBException e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }

         // Select, update, insert and unmask are editable unless the other level already grants
         // them, or always when the lookup failed. The remaining properties are editable only on
         // table rows, so delete, alter and reference cannot be changed per column.
         if (property.equals(COLUMN_SELECT))
            rtn = parentPriv == null || !parentPriv.getSelect();
         else if (property.equals(COLUMN_UPDATE))
            rtn = parentPriv == null || !parentPriv.getUpdate();
         else if (property.equals(COLUMN_INSERT))
            rtn = parentPriv == null || !parentPriv.getInsert();
         else if (property.equals(COLUMN_UNMASK))
            rtn = parentPriv == null || !parentPriv.getUnmask();
         else
            rtn = isTabPriv;
         return rtn;
      }

      /**
       * Supplies the value the checkbox editor will flip. An unknown property gives null.
       */
      public Object getValue(Object element, String property) {
         if (element instanceof BulkPrivilegeRow) {
            // The bulk cell reads true only when every table grants the property. A mixed or empty
            // state reads false, the editor flips it to true, and the click then grants to all
            // eligible tables. Only a fully granted column is revoked by a click.
            return new Boolean(computeBulkStateForTables(property) == 1);
         }
         if (property.equals(COLUMN_SELECT))
            return new Boolean(((Privilege)element).getPrivileges().getSelect());
         else if (property.equals(COLUMN_INSERT))
            return new Boolean(((Privilege)element).getPrivileges().getInsert());
         else if (property.equals(COLUMN_UPDATE))
            return new Boolean(((Privilege)element).getPrivileges().getUpdate());
         else if (property.equals(COLUMN_DELETE))
            return new Boolean(((Privilege)element).getPrivileges().getDelete());
         else if (property.equals(COLUMN_ALTER))
            return new Boolean(((Privilege)element).getPrivileges().getAlter());
         else if (property.equals(COLUMN_REFERENCE))
            return new Boolean(((Privilege)element).getPrivileges().getReferences());
         else if (property.equals(COLUMN_UNMASK))
            return new Boolean(((Privilege)element).getPrivileges().getUnmask());
         return null;
      }

      /**
       * Writes an edited value to the row's privilege object and then asks for all labels to be
       * recomputed.
       */
      public void modify(Object element, String property, Object value) {
         try {
            // The viewer passes the tree item, not the row, so the row object is taken from its
            // data.
            Object data = ((TreeItem)element).getData();
            if (data instanceof BulkPrivilegeRow) {
               // Bulk edits return here because bulkUpdateTables refreshes the tree itself.
               bulkUpdateTables(property, ((Boolean)value).booleanValue());
               return;
            }
            IPrivileges priv = ((Privilege) data).getPrivileges();
            if (property.equals(COLUMN_SELECT))
               priv.setSelect(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_INSERT))
               priv.setInsert(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_UPDATE))
               priv.setUpdate(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_DELETE))
               priv.setDelete(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_ALTER))
               priv.setAlter(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_REFERENCE))
               priv.setReferences(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_UNMASK))
               priv.setUnmask(((Boolean)value).booleanValue());

            // Needed because the dashed state of other rows depends on this change; the event
            // carries no elements, so every label is recomputed.
            labelProvider.fireLabelUpdateEvent();
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }
   }

   /**
    * Draws the table tree's images and texts. Per-row checkboxes, dashed marks for privileges
    * already held at the other level, and the bulk row's combined states all come from here.
    */
   private class PrivilegeLabelProvider extends LabelProvider implements ITableLabelProvider {
      public Image getColumnImage(Object element, int columnIndex) {
         // The bulk row has no image in the name column; column indexes 1 to 7 map to the same
         // property order as the headers.
         if (element instanceof BulkPrivilegeRow) {
            if (columnIndex == 0)
               return null;
            String attr = null;
            // An index outside 1 to 7 leaves attr null and draws no image.
            switch (columnIndex) {
            case 1: attr = COLUMN_SELECT; break;
            case 2: attr = COLUMN_UPDATE; break;
            case 3: attr = COLUMN_INSERT; break;
            case 4: attr = COLUMN_DELETE; break;
            case 5: attr = COLUMN_ALTER; break;
            case 6: attr = COLUMN_REFERENCE; break;
            case 7: attr = COLUMN_UNMASK; break;
            }
            if (attr != null)
               return imageForBulkState(computeBulkStateForTables(attr));
            return null;
         }
         // Covers Boolean cell elements, which getElements produces when a Privilege is the input.
         if (element instanceof Boolean) {
            return ((Boolean)element).booleanValue() ? checked : unchecked;
         }
         if (element instanceof Privilege && columnIndex > 0) {
            Privilege p = (Privilege)element;
            IPrivileges priv = p.getPrivileges();
            boolean isTabPriv = p.isTablePrivilege();
            IPrivileges parentPriv = null;
            // The other-level lookup is done only for select, update, insert and unmask, the
            // columns that can show dashed. Lookup failures are ignored and the cell falls back to
            // the row's own value.
            if ((columnIndex < 4)|| columnIndex == 7)
               try {
                  if (isTabPriv)
                     parentPriv = priv.getParent().getTableColumnPrivileges(priv.getName());
                  else
                     parentPriv = priv.getParent().getTablePrivileges(priv.getName());
               } catch (NotFoundException e) {
               } catch (LoginException e) {
               } catch (DBException e) {
               }
            // Shifted by one so case 0 is select, the first privilege column after the name.
            switch (columnIndex-1) {
               case 0 :
                  if (parentPriv != null && parentPriv.getSelect())
                     return dashed;
                  return priv.getSelect() ? checked : unchecked;
               case 1 :
                  if (parentPriv != null && parentPriv.getUpdate())
                     return dashed;
                  return priv.getUpdate() ? checked : unchecked;
               case 2 :
                  if (parentPriv != null && parentPriv.getInsert())
                     return dashed;
                  return priv.getInsert() ? checked : unchecked;
               case 3 :
                  // Delete, alter and reference exist only per table, so column rows show no image
                  // in these cells.
                  return isTabPriv ? priv.getDelete() ? checked : unchecked : null;
               case 4 :
                  return isTabPriv ? priv.getAlter() ? checked : unchecked : null;
               case 5 :
                  return isTabPriv ? priv.getReferences() ? checked : unchecked : null;
               // Only table rows check the other level for unmask. A column row always shows its
               // own unmask value, even when the table grants it.
               case 6 :
                  if (isTabPriv) {
                     if (parentPriv != null && parentPriv.getUnmask())
                        return dashed;
                     return priv.getUnmask() ? checked : unchecked;
                  }
                  else
                     return priv.getUnmask() ? checked : unchecked;
            }
         }
         return null;
      }

      /**
       * The name column shows either the row's name or the bulk row's label; every other column
       * stays textless because its content is the image.
       */
      public String getColumnText(Object element, int columnIndex) {
         if (element instanceof String)
             return (String)element;

         if (element instanceof BulkPrivilegeRow) {
            return columnIndex == 0 ? Messages.TABLEPERM_SELECT_ALL_LABEL.get() : EMPTY_STRING;
         }

         if (element instanceof Privilege && columnIndex == 0)
            return ((Privilege) element).getName();

         return EMPTY_STRING;
      }

      /**
       * Always true, so any property change on an element relabels it.
       */
      public boolean isLabelProperty(Object element, String property) {
         return true;
      }

      /**
       * Fires a change event with no element list, which tells the viewer to relabel every
       * element.
       */
      public void fireLabelUpdateEvent() {
         fireLabelProviderChanged(new LabelProviderChangedEvent(this));
      }
   }

   /**
    * One tree row: a table when built with an ITable, or a column when built from a parent table
    * row and a column name. Only table rows hold a model, which is what isTablePrivilege tests.
    */
   private class Privilege {
      private String name;
      private ITable tableModel;
      private IPrivileges privs;
      private Privilege[] children;

      /**
       * Privileges for a table row are not fetched here; getPrivileges loads them on first use.
       */
      public Privilege(String n, ITable tm) {
         name = n;
         tableModel = tm;
      }

      /**
       * Column rows fetch their privileges at once, by table name and column name; a failure is
       * shown and leaves privs null.
       */
      public Privilege(Privilege p, String n) {
         name = n;
         try {
            privs = user.getColumnPrivileges(p.getName(), n);
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }

      /**
       * True exactly when a table model was supplied, which separates table rows from column rows.
       */
      public boolean isTablePrivilege() {
         if (tableModel != null)
            return true;
         return false;
      }

      public String getName() {
         return name;
      }

      /**
       * Fetches the table's privileges on first call and caches them. A failed fetch is shown,
       * leaves privs null, and is tried again on the next call.
       */
      public IPrivileges getPrivileges() {
         if (privs == null) {
            try {
               privs = user.getTablePrivileges(name);
            } catch (Exception e) {
               DBNavigatorPlugin.getDefault().showDialog(e);
            }
         }
         return privs;
      }

      /**
       * Asks the database for the table's column names on every call and builds fresh column rows,
       * so expanded columns always reflect the current schema. Column rows, and failures, give an
       * empty array.
       */
      public Privilege[] getChildren() {
         try {
            if (isTablePrivilege()) {
               // Goes through database.getDatabase() and the table model's own name instead of
               // this row's name.
               String[] columnNames = database.getDatabase().getAllColumnNames(tableModel.getName());
               children = new Privilege[columnNames.length];
               for (int i = 0; i < columnNames.length; i++) {
                  children[i] = new Privilege(this, columnNames[i]);
               }
               return children;
            }
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
         return new Privilege[0];
      }
   }

   /**
    * Supplies the stored procedure table: one SPPrivilege per procedure, loaded under a busy
    * cursor when the provider is created.
    */
   private class SPPrivilegeContentProvider implements IStructuredContentProvider {
      private SPPrivilege[] spPrivs = new SPPrivilege[0];

      /**
       * The viewer's input reaches the last branch and gets the loaded rows; the other two
       * branches serve SPPrivilege and Boolean inputs.
       */
      public Object[] getElements(Object parent) {
         if (parent instanceof SPPrivilege) {
            SPPrivilege priv = ((SPPrivilege)parent);
            return new Object[] {priv.getName(),
                  new Boolean(priv.getPrivileges().getExecute()),
                  new Boolean(priv.getPrivileges().getAlter())};
         } else if (parent instanceof Boolean) {
            return new Object[0];
         } else {
            return spPrivs;
         }
      }

      public void dispose() {
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }

      /**
       * Loads every procedure name and its model before the viewer asks for elements;
       * busyCursorWhile returns only after the load ends. Errors are shown with the table
       * permission error title.
       */
      SPPrivilegeContentProvider() {
         try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                  new IRunnableWithProgress() {
                     public void run(IProgressMonitor monitor) {
                        try {
                           String[] spNames = database.getStoredProcedures().getNames();
                           monitor.beginTask(Messages.TABLEPERM_PROGRESS_MSG.get(), spNames.length);
                           spPrivs = new SPPrivilege[spNames.length];
                           for (int i = 0; i < spNames.length; i++) {
                              IStoredProcedure sm = database.getStoredProcedures().getStoredProcedure(spNames[i]);
                              spPrivs[i] = new SPPrivilege(spNames[i], sm);
                              monitor.worked(1);
                           }
                        } catch (Exception e) {
                           MessageDialog.openError(getShell(), Messages.TABLEPERM_ERR_TITLE.get(), e.getLocalizedMessage());
                        }
                        monitor.done();
                     }
                  });
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }
   }

   /**
    * Draws execute and alter checkboxes for procedure rows. There is no dashed state here, because
    * procedures have no second level.
    */
   private class SPPrivilegeLabelProvider extends LabelProvider implements ITableLabelProvider {
      public Image getColumnImage(Object element, int columnIndex) {
         if (element instanceof Boolean) {
            return ((Boolean)element).booleanValue() ? checked : unchecked;
         }
         // Rows without a procedure model get no images.
         if (element instanceof SPPrivilege && columnIndex > 0) {
            SPPrivilege p = (SPPrivilege)element;
            IPrivileges priv = p.getPrivileges();
            boolean spPriv = p.isSPPrivilege();
            switch (columnIndex-1) {
               case 0 :
                  return spPriv ? priv.getExecute() ? checked : unchecked : null;
               case 1 :
                  return spPriv ? priv.getAlter() ? checked : unchecked : null;
            }
         }
         return null;
      }

      public String getColumnText(Object element, int columnIndex) {
         if (element instanceof String)
             return (String)element;

         if (element instanceof SPPrivilege && columnIndex == 0)
            return ((SPPrivilege) element).getName();

         return EMPTY_STRING;
      }

      public boolean isLabelProperty(Object element, String property) {
         return true;
      }

      public void fireLabelUpdateEvent() {
         fireLabelProviderChanged(new LabelProviderChangedEvent(this));
      }
   }

   /**
    * Lets the stored procedure table toggle execute and alter on rows that have a procedure model.
    */
   private class SPPrivilegeCellModifier implements ICellModifier {
      public boolean canModify(Object element, String property) {
         // Every column is editable on such rows; the name column is still protected by its null
         // cell editor.
         return ((SPPrivilege)element).isSPPrivilege();
      }

      public Object getValue(Object element, String property) {
         if (property.equals(COLUMN_EXECUTE))
            return new Boolean(((SPPrivilege)element).getPrivileges().getExecute());
         else if (property.equals(COLUMN_ALTER))
            return new Boolean(((SPPrivilege)element).getPrivileges().getAlter());
         return null;
      }

      /**
       * The viewer passes a table item, so the row is taken from its data. The setter matching the
       * property runs, and then every label is recomputed.
       */
      public void modify(Object element, String property, Object value) {
         try {
            TableItem item = (TableItem)element;
            SPPrivilege p = (SPPrivilege)item.getData();
            IPrivileges priv = p.getPrivileges();
            if (property.equals(COLUMN_EXECUTE))
               priv.setExecute(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_ALTER))
               priv.setAlter(((Boolean)value).booleanValue());

            spLabelProvider.fireLabelUpdateEvent();
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }
   }

   /**
    * One stored procedure row. It carries the procedure model, which isSPPrivilege tests, and
    * fetches its privileges lazily through the element.
    */
   private class SPPrivilege {
      private String name;
      private IStoredProcedure spModel;
      private IPrivileges privs;

      public SPPrivilege(String n, IStoredProcedure sm) {
         name = n;
         spModel = sm;
      }

      public boolean isSPPrivilege() {
         if (spModel != null)
            return true;
         return false;
      }

      public String getName() {
         return name;
      }

      /**
       * Fetched on first call and cached; a failure is shown and retried on the next call.
       */
      public IPrivileges getPrivileges() {
         if (privs == null) {
            try {
               privs = user.getSPPrivileges(name);
            } catch (Exception e) {
               DBNavigatorPlugin.getDefault().showDialog(e);
            }
         }
         return privs;
      }
   }

   /**
    * Supplies the view table: one ViewPrivilege per view, loaded under a busy cursor when the
    * provider is created.
    */
   private class ViewPrivilegeContentProvider implements IStructuredContentProvider {
      private ViewPrivilege[] viewPrivs = new ViewPrivilege[0];

      public Object[] getElements(Object parent) {
         if (parent instanceof ViewPrivilege) {
            ViewPrivilege priv = ((ViewPrivilege)parent);
            return new Object[] {priv.getName(),
                  new Boolean(priv.getPrivileges().getSelect()),
                  new Boolean(priv.getPrivileges().getUpdate()),
                  new Boolean(priv.getPrivileges().getInsert()),
                  new Boolean(priv.getPrivileges().getDelete()),
                  new Boolean(priv.getPrivileges().getAlter())};
         } else if (parent instanceof Boolean) {
            return new Object[0];
         } else {
            return viewPrivs;
         }
      }

      public void dispose() {
      }

      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      }

      /**
       * Reads all view names and models before the viewer first asks for elements, and shows
       * failures with the table permission error title.
       */
      ViewPrivilegeContentProvider() {
         try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
                  new IRunnableWithProgress() {
                     public void run(IProgressMonitor monitor) {
                        try {
                           String[] viewNames = database.getViews().getNames();
                           monitor.beginTask(Messages.TABLEPERM_PROGRESS_MSG.get(), viewNames.length);
                           viewPrivs = new ViewPrivilege[viewNames.length];
                           for (int i = 0; i < viewNames.length; i++) {
                              IView vm = database.getViews().getView(viewNames[i]);
                              viewPrivs[i] = new ViewPrivilege(viewNames[i], vm);
                              monitor.worked(1);
                           }
                        } catch (Exception e) {
                           MessageDialog.openError(getShell(), Messages.TABLEPERM_ERR_TITLE.get(), e.getLocalizedMessage());
                        }
                        monitor.done();
                     }
                  });
         } catch (Exception e) {
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }
   }

   /**
    * Draws select, update, insert, delete and alter checkboxes for view rows; views have no second
    * level, so nothing is dashed.
    */
   private class ViewPrivilegeLabelProvider extends LabelProvider implements ITableLabelProvider {
      public Image getColumnImage(Object element, int columnIndex) {
         if (element instanceof Boolean) {
            return ((Boolean)element).booleanValue() ? checked : unchecked;
         }
         if (element instanceof ViewPrivilege && columnIndex > 0) {
            ViewPrivilege p = (ViewPrivilege)element;
            IPrivileges priv = p.getPrivileges();
            boolean viewPriv = p.isViewPrivilege();
            // Shifted by one so case 0 is select, matching the header order after the name column.
            switch (columnIndex-1) {
               case 0 :
                  return viewPriv ? priv.getSelect() ? checked : unchecked : null;
               case 1 :
                  return viewPriv ? priv.getUpdate() ? checked : unchecked : null;
               case 2 :
                  return viewPriv ? priv.getInsert() ? checked : unchecked : null;
               case 3 :
                  return viewPriv ? priv.getDelete() ? checked : unchecked : null;
               case 4 :
                  return viewPriv ? priv.getAlter() ? checked : unchecked : null;
            }
         }
         return null;
      }

      public String getColumnText(Object element, int columnIndex) {
         if (element instanceof String)
             return (String)element;

         if (element instanceof ViewPrivilege && columnIndex == 0)
            return ((ViewPrivilege) element).getName();

         return EMPTY_STRING;
      }

      public boolean isLabelProperty(Object element, String property) {
         return true;
      }

      public void fireLabelUpdateEvent() {
         fireLabelProviderChanged(new LabelProviderChangedEvent(this));
      }
   }

   /**
    * Lets the view table toggle its five privileges on rows that have a view model.
    */
   private class ViewPrivilegeCellModifier implements ICellModifier {
      public boolean canModify(Object element, String property) {
         return ((ViewPrivilege)element).isViewPrivilege();
      }

      public Object getValue(Object element, String property) {
         if (property.equals(COLUMN_SELECT))
            return new Boolean(((ViewPrivilege)element).getPrivileges().getSelect());
         else if (property.equals(COLUMN_INSERT))
            return new Boolean(((ViewPrivilege)element).getPrivileges().getInsert());
         else if (property.equals(COLUMN_UPDATE))
            return new Boolean(((ViewPrivilege)element).getPrivileges().getUpdate());
         else if (property.equals(COLUMN_DELETE))
            return new Boolean(((ViewPrivilege)element).getPrivileges().getDelete());
         else if (property.equals(COLUMN_ALTER))
            return new Boolean(((ViewPrivilege)element).getPrivileges().getAlter());
         return null;
      }

      /**
       * Takes the row from the table item's data, applies the setter for the property, and then
       * recomputes every label.
       */
      public void modify(Object element, String property, Object value) {
         try {
            TableItem item = (TableItem)element;
            ViewPrivilege p = (ViewPrivilege)item.getData();
            IPrivileges priv = p.getPrivileges();
            if (property.equals(COLUMN_SELECT))
               priv.setSelect(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_INSERT))
               priv.setInsert(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_UPDATE))
               priv.setUpdate(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_DELETE))
               priv.setDelete(((Boolean)value).booleanValue());
            else if (property.equals(COLUMN_ALTER))
               priv.setAlter(((Boolean)value).booleanValue());

            viewLabelProvider.fireLabelUpdateEvent();
         } catch (Exception e) {
            // Unlike the other modifiers, this one also prints the stack trace before showing the
            // dialog.
            e.printStackTrace();
            DBNavigatorPlugin.getDefault().showDialog(e);
         }
      }
   }

   /**
    * One view row. It carries the view model, which isViewPrivilege tests, and fetches its
    * privileges through the element.
    */
   private class ViewPrivilege {
      private String name;
      private IView viewModel;
      private IPrivileges privs;

      public ViewPrivilege(String n, IView vm) {
         name = n;
         viewModel = vm;
      }

      public boolean isViewPrivilege() {
         if (viewModel != null)
            return true;
         return false;
      }

      public String getName() {
         return name;
      }

      /**
       * Fetched through the element on first call and cached; a failure is shown and the next call
       * tries again.
       */
      public IPrivileges getPrivileges() {
         if (privs == null) {
            try {
               privs = user.getViewPrivileges(name);
            } catch (Exception e) {
               DBNavigatorPlugin.getDefault().showDialog(e);
            }
         }
         return privs;
      }
   }
}
