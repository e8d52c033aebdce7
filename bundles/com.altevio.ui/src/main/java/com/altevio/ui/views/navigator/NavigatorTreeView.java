/*
 * Shows a facet root's tree in a view and keeps it current. createPartControl builds the viewer
 * with a content provider and an optional viewer filter, both consulting the facet filter. It then
 * sets the root as input, wires the actions and context menu, and subscribes to the root's
 * changes. Change events are handed to the UI thread, where updateTree maps them to a label update
 * or a refresh of the affected subtree. Subclasses supply the root and may hook help, extra
 * listeners, opening and first expansion; the facet filter hides elements only if set before
 * createPartControl.
 */
package com.altevio.ui.views.navigator;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetChangeEvent;
import com.altevio.core.facets.IFacetChangeListener;
import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.facets.IFacetSet;
import com.altevio.open.eclipse.dynamicproperties.DynamicPropertyDialogAction;
import com.altevio.ui.IObjectEditorInputFactory;
import com.altevio.ui.PervasiveUI;
import com.altevio.ui.Plugin;
import com.altevio.ui.actions.DeleteAction;
import com.altevio.ui.actions.RefreshAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that shows a facet tree. The tree follows the changes of the facets; its context menu
 * holds the object contributions of other plug-ins and Delete, Refresh and Properties, which are
 * also the view's handlers of the global Delete, Refresh and Properties actions.
 */
public abstract class NavigatorTreeView extends ViewPart
{
    /**
     * Hides objects of the tree, and keeps others from showing children.
     */
    public interface NavigatorFacetFilter
    {
        public boolean accept(Object element);

        public boolean allowChildren(Object element);
    }

    private TreeViewer viewer;
    private NavigatorFacetFilter facetFilter;
    private DeleteAction deleteAction;
    private RefreshAction refreshAction;
    private DynamicPropertyDialogAction propertiesAction;
    private IFacetRoot listenedRoot;

    /**
     * Facet events may arrive on any thread, so the listener only posts the work to the display
     * thread, and drops events when there is no viewer or its display is gone.
     */
    private IFacetChangeListener treeUpdater = new IFacetChangeListener()
    {
        public void facetChanged(final IFacetChangeEvent event)
        {
            Display display = viewer == null ? null : viewer.getControl().getDisplay();
            if (display == null || display.isDisposed())
                return;
            display.asyncExec(new Runnable()
            {
                public void run()
                {
                    // By the time this runs the control may have been disposed; updateTree checks
                    // for that.
                    updateTree(event);
                }
            });
        }
    };

    /**
     * The root of the facet tree to show.
     */
    public abstract IFacetRoot getFacetRoot();

    public void createPartControl(Composite parent)
    {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new FilteringContentProvider());
        viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(),
            PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
        // Decided once here: a filter set after this point never hides elements, though
        // FilteringContentProvider still asks it about children.
        if (facetFilter != null)
        {
            viewer.addFilter(new ViewerFilter()
            {
                public boolean select(Viewer v, Object parentElement, Object element)
                {
                    return facetFilter.accept(element);
                }
            });
        }
        IFacetRoot root = getFacetRoot();
        // The input is set after the content provider and filter, so the first fetch of children
        // is already filtered.
        viewer.setInput(root);
        getSite().setSelectionProvider(viewer);

        createActions();
        createContextMenu();

        if (root != null)
        {
            // The root is remembered so dispose() removes the listener from this same object,
            // whatever getFacetRoot() answers later.
            listenedRoot = root;
            root.addFacetChangeListener(null, treeUpdater);
            addFacetChangeListeners(root);
        }
        setHelpContextIDs();
        // Runs last, when the tree has its input and items that can be expanded.
        expandToFacet();
    }

    public TreeViewer getViewer()
    {
        return viewer;
    }

    /**
     * Set before createPartControl().
     */
    public void setNavigatorFacetFilter(NavigatorFacetFilter filter)
    {
        this.facetFilter = filter;
    }

    public void setFocus()
    {
        if (viewer != null)
            viewer.getControl().setFocus();
    }

    public void dispose()
    {
        // Each field is checked because dispose() can run on a view whose controls were never
        // created.
        if (listenedRoot != null)
            listenedRoot.removeFacetChangeListener(treeUpdater);
        if (deleteAction != null)
            deleteAction.dispose();
        if (refreshAction != null)
            refreshAction.dispose();
        if (propertiesAction != null)
            propertiesAction.dispose();
        super.dispose();
    }

    // Hooks

    /**
     * Sets the help contexts of the view's controls.
     */
    public void setHelpContextIDs()
    {
    }

    /**
     * Lets subclasses listen to the facet tree; the view updates itself without this.
     */
    protected void addFacetChangeListeners(IFacetRoot root)
    {
    }

    /**
     * Opens the selected object in the editor that the factory registered for its class names.
     * Subclasses call it from an open listener and may handle other objects themselves.
     */
    protected void handleOpen(OpenEvent event)
    {
        // Only the first element of a multiple selection is opened.
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element == null)
            return;
        // A missing factory or input ends the open silently; only a failure to open the editor is
        // reported, by dialog and log.
        IObjectEditorInputFactory factory = PervasiveUI.getObjectRegistry().getEditorInputFactory(element.getClass());
        if (factory == null)
            return;
        IEditorInput input = factory.getEditorInput(element);
        if (input == null)
            return;
        try
        {
            getSite().getPage().openEditor(input, factory.getEditorId());
        }
        catch (PartInitException e)
        {
            Plugin.getDefault().showDialogAndLog(e);
        }
    }

    /**
     * Expands the tree to where the user should start; called at the end of createPartControl().
     */
    protected void expandToFacet()
    {
    }

    // Internals

    private void createActions()
    {
        deleteAction = new DeleteAction(getSite().getShell(), viewer);
        refreshAction = new RefreshAction(getSite().getShell(), viewer);
        propertiesAction = new DynamicPropertyDialogAction(getSite().getShell(), viewer);

        IActionBars bars = getViewSite().getActionBars();
        // As global handlers these make the workbench Delete, Refresh and Properties commands act
        // on this tree's selection while the view is active.
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
        bars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
        bars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), propertiesAction);
    }

    private void createContextMenu()
    {
        MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is emptied before each showing and rebuilt by fillContextMenu(), so its items
        // follow the current selection.
        menuManager.setRemoveAllWhenShown(true);
        menuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering lets other plug-ins add object contributions, which land in the additions
        // group.
        getSite().registerContextMenu(menuManager, viewer);
    }

    private void fillContextMenu(IMenuManager manager)
    {
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        manager.add(new GroupMarker("new")); //$NON-NLS-1$
        manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
        manager.add(new Separator());
        // Delete shows only for a non-empty selection it applies to; Refresh is always offered,
        // and Properties gets its own separator when it applies.
        if (!selection.isEmpty() && deleteAction.isApplicableForSelection())
            manager.add(deleteAction);
        manager.add(refreshAction);
        if (propertiesAction.isApplicableForSelection())
        {
            manager.add(new Separator());
            manager.add(propertiesAction);
        }
    }

    /**
     * Brings the tree in line with one facet change: 1 changed, 2 removed, 4 deleted, 8 inserted,
     * 16 refreshed. Other events do not change the tree.
     */
    private void updateTree(IFacetChangeEvent event)
    {
        if (viewer == null || viewer.getControl().isDisposed())
            return;
        IFacet facet = event.getFacet();
        switch (event.getType())
        {
        case 1:
            // Only the facet's label and icon are redrawn; its children are not fetched again.
            viewer.update(facet, null);
            break;
        case 2:
        case 4:
        case 8:
            // Removal, deletion and insertion change the children of the containing set: the event
            // source when it is a set other than the facet, otherwise the facet's parent. For
            // example, deleting facet F from set S with S as source refreshes only S; with F as
            // source it refreshes F.getParent().
            Object parent = event.getSource() instanceof IFacetSet && event.getSource() != facet ? event.getSource()
                : facet.getParent();
            // With no known parent, or when the parent is the input itself, the whole tree is
            // refreshed.
            if (parent == null || parent == viewer.getInput())
                viewer.refresh();
            else
                viewer.refresh(parent);
            break;
        case 16:
            // A refresh of the input root reloads the whole tree; any other facet reloads only its
            // own subtree.
            if (facet == viewer.getInput())
                viewer.refresh();
            else
                viewer.refresh(facet);
            break;
        default:
            break;
        }
    }

    /**
     * Leaves out what the facet filter does not allow children for.
     */
    private class FilteringContentProvider extends NavigatorContentProvider
    {
        public Object[] getChildren(Object parentElement)
        {
            // NavigatorContentProvider.getElements() goes through getChildren(), so refusing
            // children for the input root leaves the tree empty.
            if (facetFilter != null && !facetFilter.allowChildren(parentElement))
                return new Object[0];
            return super.getChildren(parentElement);
        }

        public boolean hasChildren(Object element)
        {
            // Returning false removes the expand marker, so such an element is never asked for
            // children.
            if (facetFilter != null && !facetFilter.allowChildren(element))
                return false;
            return super.hasChildren(element);
        }
    }
}
