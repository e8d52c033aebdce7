package com.altevio.psql.utilities.sqleditor.contentoutline;

import com.altevio.psql.utilities.sqleditor.Messages;
import com.altevio.psql.utilities.sqleditor.SQLEditor;
import com.altevio.psql.utilities.sqleditor.SqlEditorPlugin;
import com.altevio.psql.utilities.sqleditor.actions.ExecAllAction;
import com.altevio.psql.utilities.sqleditor.actions.ExecInGridAction;
import com.altevio.psql.utilities.sqleditor.actions.ExecInTextAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * Outline page that lists the SQL statements of an editor as a tree of SqlNode elements. A node
 * with offset -1 stands for the whole statement, and every other node for a single command.
 */
public class SqlEditorContentOutlinePage extends ContentOutlinePage
{

    private String            sqlString;

    private String            root;

    private OutlineModel      model;

    private TreeViewer        viewer;

    /**
     * Each outline page has its own actions. A page binds them to whichever editor is active
     * when its control is created.
     */
    private ExecInTextAction  actionExecuteInText = new ExecInTextAction();
    private ExecInGridAction  actionExecuteInGrid = new ExecInGridAction();
    private ExecAllAction     actionExecuteAll = new ExecAllAction();

    public SqlEditorContentOutlinePage(String root, String sqlString)
    {
        super();
        this.sqlString = sqlString;
        this.root = root;
    }

    @Override
	public void createControl(Composite parent)
    {
        super.createControl(parent);
        viewer = getTreeViewer();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(),
                "com.altevio.psql.utilities.ui.sqlOutlineView");
        viewer.setContentProvider(new OutlineContentProvider());
        viewer.setLabelProvider(new OutlineLabelProvider());
        // The model and viewer exist only from here on. updateView, updateModel, refresh,
        // updatePosition and isVisible all need createControl to have run first.
        model = new OutlineModel(root, sqlString);
        viewer.setInput(model);
        viewer.expandAll();
        addMouseHoverListener();
        createPopUpMenu();
    }

    /**
     * Adds a mouse hover listener. This enables the tooltip to display the
     * actual SQL command.
     */
    private void addMouseHoverListener()
    {
        // Besides the tooltip, this registers the global execute handlers and the selection
        // listener that enables them. Handlers are set only when the active editor is an SQLEditor
        // that allows execution.
        IActionBars actionBars = getSite().getActionBars();

        IEditorPart thisEditor = SqlEditorPlugin.getDefault().getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (thisEditor instanceof SQLEditor
                && ((SQLEditor) thisEditor).allowsSQLExecution())
        {
            actionBars.setGlobalActionHandler(
                    "com.altevio.psql.utilities.sqleditor.dm.execute.text",
                    actionExecuteInText);

            actionBars.setGlobalActionHandler(
                    "com.altevio.psql.utilities.sqleditor.dm.execute.grid",
                    actionExecuteInGrid);

            actionBars.setGlobalActionHandler(
                    "com.altevio.psql.utilities.sqleditor.dm.execute.all",
                    actionExecuteAll);
            
            actionExecuteInText.setEditor((SQLEditor) thisEditor);
            actionExecuteInGrid.setEditor((SQLEditor) thisEditor);
            actionExecuteAll.setEditor((SQLEditor) thisEditor);
        }
        viewer.getControl().addMouseTrackListener(
                new MouseTrackAdapter()
                {
                    public void mouseHover(MouseEvent event)
                    {
                        Point pt = new Point(event.x, event.y);
                        Tree tree = (Tree) event.widget;
                        TreeItem item = tree.getItem(pt);
                        if (null != item)
                        {
                            // Every tree element is expected to be a SqlNode, which the content
                            // provider must keep true.
                            SqlNode node = (SqlNode) item.getData();
                            viewer.getControl()
                                    .setToolTipText(node.getSqlString());

                        }
                        else
                        {
                            // An empty string clears the tooltip when the pointer is over blank
                            // space.
                            viewer.getControl().setToolTipText("");
                        }
                    }
                });

        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {

            public void selectionChanged(SelectionChangedEvent event)
            {
                boolean isEditorOpen = true;
                // We get the current open editor
                IEditorPart thisEditor = SqlEditorPlugin.getDefault()
                        .getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage().getActiveEditor();
                // Only an SQLEditor with no database counts as disconnected. Any other active
                // editor falls through to the selection checks.
                if ((thisEditor instanceof SQLEditor)
                        && (((SQLEditor) thisEditor).getDatabase() == null))
                {
                    isEditorOpen = false;
                }

                if (!isEditorOpen)
                {
                    // If the editor is not open (disconnected), everything is
                    // disabled
                    actionExecuteAll.setEnabled(false);
                    actionExecuteInGrid.setEnabled(false);
                    actionExecuteInText.setEnabled(false);
                }
                else
                {
                    if (event.getSelection() instanceof IStructuredSelection)
                    {
                        // We get the selected nodes in the outline
                        IStructuredSelection thisSelection = (IStructuredSelection) event
                                .getSelection();

                        // An empty selection leaves the enabled state of the actions as it was.
                        if (thisSelection.getFirstElement() == null)
                        {
                            // We skip this event
                            return;
                        }

                        if (thisSelection.toArray().length > 1)
                        {
                            // If many nodes are selected, none of the single
                            // execution actions are available.
                            actionExecuteAll.setEnabled(false);
                            actionExecuteInGrid.setEnabled(false);
                            actionExecuteInText.setEnabled(false);
                        }
                        else
                        {
                            // If only one element is selected and is the whole
                            // statement
                            // only the execution of the whole statement is
                            // enabled
                            if (((SqlNode) thisSelection.getFirstElement())
                                    .getOffset() == -1)
                            {
                                actionExecuteAll.setEnabled(true);
                                actionExecuteInGrid.setEnabled(false);
                                actionExecuteInText.setEnabled(false);
                            }
                            else
                            // Else all actions are available
                            {
                                actionExecuteAll.setEnabled(false);
                                actionExecuteInGrid.setEnabled(true);
                                actionExecuteInText.setEnabled(true);

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the context menu. Its actions are separate from the global handlers.
     */
    protected void createPopUpMenu()
    {
        final ExecuteSqlStmtAction executeToText = new ExecuteSqlStmtAction(
                viewer);
        final ExecuteSqlStmtAction executeAll = new ExecuteSqlStmtAction(viewer);
        final ExecuteToGridAction executeToGrid = new ExecuteToGridAction(
                viewer);

        // Both menu entries use ExecuteSqlStmtAction, and this flag is what tells the execute-all
        // entry apart from execute-to-text.
        executeAll.setExecuteAllProperty(true);
        executeToText.setExecuteAllProperty(false);

        MenuManager menuManager = new MenuManager(
                "com.altevio.psql.utilities.tableeditor.fields");

        menuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                IStructuredSelection thisSelection = (IStructuredSelection) viewer
                        .getSelection();

                boolean isEditorOpen = true;
                // We get the current open editor
                IEditorPart thisEditor = SqlEditorPlugin.getDefault()
                        .getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage().getActiveEditor();

                // Unlike the selection listener, the menu also counts an editor that disallows
                // execution as disconnected.
                if ((thisEditor instanceof SQLEditor)
                        && (!((SQLEditor) thisEditor).allowsSQLExecution() || (((SQLEditor) thisEditor)
                                .getDatabase() == null)))
                {
                    isEditorOpen = false;
                }

                if (!isEditorOpen)
                {
                    // If the editor is not open (disconnected), everything is
                    // disabled
                    executeToGrid.setEnabled(false);
                    executeToText.setEnabled(false);
                    executeAll.setEnabled(false);
                }
                else if (thisSelection.toArray().length > 1)
                {
                    // If many nodes are selected, only the whole statement
                    // execution action is available. The text is modified.
                    executeToGrid.setEnabled(false);
                    executeToText.setEnabled(false);
                    executeAll.setEnabled(true);
                    // The label changes for a multi-selection. The same action instance is reused
                    // on every show, so the other branch must reset it.
                    executeAll
                            .setText(Messages.SQLEDITOR_ACTION_EXECUTE_SELECTED
                                    .get());
                }
                else
                {
                    // The text is reseted to the initial value
                    executeAll.setText(Messages.SQLEDITOR_ACTION_EXECUTEALL
                            .get());

                    // If only one element is selected and is the whole
                    // statement only the execution of the whole statement is
                    // enabled
                    if (thisSelection.isEmpty())
                    {
                        executeToGrid.setEnabled(false);
                        executeToText.setEnabled(false);
                        executeAll.setEnabled(false);
                    }
                    else if (((SqlNode) thisSelection.getFirstElement()).getOffset() == -1)
                    {
                        executeToGrid.setEnabled(false);
                        executeToText.setEnabled(false);
                        executeAll.setEnabled(true);
                    }
                    else
                    // Else all actions are available
                    {
                        executeToGrid.setEnabled(true);
                        executeToText.setEnabled(true);
                        executeAll.setEnabled(false);
                    }
                }

                // The menu is rebuilt on each show, so the old items are removed first to keep
                // entries from piling up.
                manager.removeAll();
                manager.add(executeToGrid);
                manager.add(executeToText);
                manager.add(executeAll);
                // The "additions" group gives the contributions registered below a place to
                // appear.
                manager.add(new Separator("additions"));
            }
        });

        // Create a context menu for the outline
        Menu contextMenu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(contextMenu);

        // Registering with the site lets other plug-ins contribute to this menu under this id.
        getSite()
                .registerContextMenu(
                        "com.altevio.psql.utilities.sqleditor.contentoutline",
                        menuManager, viewer);
    }

    /**
     * Updates the input of the tree viewer.
     * 
     * @param root
     * @param newInput
     */
    public void updateView(String root, String newInput)
    {
        this.model.updateSqlStmtTree(root, newInput);
        // Passing true also updates the labels of existing items, not just the structure.
        this.viewer.refresh(true);
    }

    /**
     * Updates the input model. The tree is not refreshed.
     * 
     * @param root
     * @param newInput
     */
    public void updateModel(String root, String newInput)
    {
        // The tree keeps showing old data until the caller refreshes it.
        this.model.updateSqlStmtTree(root, newInput);
    }

    public boolean isVisible()
    {
        // "Visible" here only means the tree widget has not been disposed.
        return !viewer.getTree().isDisposed();
    }

    /**
     * Refreshes the tree structure.
     * 
     * @param offset
     */
    public void refresh(int offset)
    {
        // Only the subtree under the base node is refreshed, and then the selection follows the
        // caret offset.
        this.viewer.refresh(model.getBaseNode());
        updatePosition(offset);
    }

    /**
     * Selects and reveals the node that corresponds to the given offset
     * 
     * @param offset
     * @return true if a node matching the offset was found
     */
    public boolean updatePosition(int offset)
    {
        SqlNode[] nodes = model.getNodeList();
        boolean found = false;
        int nodeNb = 0;
        // The first node in array order whose range ends at or after the offset wins. With nodes
        // in ascending offset order, that is the node holding the offset or the next one after it.
        // For example, offset 10 and length 5 matches any offset up to 15.
        for (nodeNb = 0; nodeNb < nodes.length; nodeNb++)
        {
            // +1 so that an offset just after the node's last char still
            // matches this node
            if (offset < (nodes[nodeNb].getOffset()
                    + nodes[nodeNb].getLength() + 1))
            {
                found = true;
                break;
            }
        }

        List list = new ArrayList();
        //If no statement is matching this offset, the whole statement is selected
        if (found)
        {
            list.add(nodes[nodeNb]);    
        }
        else
        {
            // The base node is also chosen when the node list is empty or the offset lies past the
            // last node.
            list.add(model.getBaseNode());
        }        
        StructuredSelection selection = new StructuredSelection(list);
        // True makes the viewer scroll so the selected node is shown.
        this.viewer.setSelection(selection, true);
        return found;
    }

}
