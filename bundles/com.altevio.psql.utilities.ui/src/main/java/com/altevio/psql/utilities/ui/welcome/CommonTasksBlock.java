/*
 * Abstract base for welcome-page blocks that list task links in a two-column, title-bar section.
 * Subclasses call preCreateMasterPart to create and store the toolkit, section and client. They
 * then add their links to client and finish with postCreateMasterPart, which attaches the client
 * and expands the section. getActionById instantiates workbench action delegates registered under
 * the actionSets extension point. CustomSelectionProvider feeds one fixed object to dialogs that
 * read a selection provider.
 */
package com.altevio.psql.utilities.ui.welcome;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class CommonTasksBlock extends MasterDetailsBlock
{
    protected FormToolkit fkit;
    protected Section section;
    protected GridLayout layout;
    protected Composite client;

    /**
     * The selection is fixed at construction. Adding or removing listeners and setSelection do
     * nothing, so callers always read the same selection and are never notified.
     */
    protected class CustomSelectionProvider implements ISelectionProvider
    {
        private ISelection selection;

        public CustomSelectionProvider(Object obj)
        {
            // Wraps the object as a one-element StructuredSelection.
            this.selection = new StructuredSelection(new Object[] { obj });
        }

        public CustomSelectionProvider(ISelection selection)
        {
            this.selection = selection;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener
         * (org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
         */
        public ISelection getSelection()
        {
            return selection;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener
         * (org.eclipse.jface.viewers.ISelectionChangedListener)
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse
         * .jface.viewers.ISelection)
         */
        public void setSelection(ISelection isel)
        {
        }

    }

    /**
     * Scans every actionSets element contributed to the workbench UI plugin for the given set id,
     * then that set's action children for the given action id. On the first match it instantiates
     * the action's class attribute.
     */
    protected IActionDelegate getActionById( String actionSetId, String actionId )
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] actionSets = registry.
                getConfigurationElementsFor(PlatformUI.PLUGIN_ID, "actionSets");
        IActionDelegate delegate = null;

        for (int i = 0; i < actionSets.length; i++)
        {
            IConfigurationElement actionSet = actionSets[i];
            String id = actionSet.getAttribute("id");

            if (id.equals(actionSetId)) 
            {
                IConfigurationElement[] actions = actionSet.getChildren("action");

                for (int j = 0; j < actions.length; j++)
                {
                    IConfigurationElement action = actions[j];
                    String aid = action.getAttribute("id");
                    if (aid.equals(actionId))
                    {
                        try
                        {
                            // A class that is not an IActionDelegate raises ClassCastException,
                            // which the catch below also handles.
                            delegate = (IActionDelegate) action.createExecutableExtension("class");    
                        }
                        catch (Exception err)
                        {
                            // On failure the error is shown and logged, and null is returned
                            // without trying any later match.
                            DBNavigatorPlugin.getDefault().showDialogAndLog(err);
                            delegate = null;
                        }
                        return delegate;
                    }
                }
            }
        }
        // Reached when no action set or action matches; callers must allow for null.
        return null;
    }

    protected void registerPages(DetailsPart detailsPart)
    {
    }

    protected void createToolBarActions(IManagedForm managedForm)
    {
    }

    /**
     * Must run before links are added and before postCreateMasterPart, because both use the fkit,
     * section and client assigned here.
     */
    protected void preCreateMasterPart(final IManagedForm managedForm, final Composite parent)
    {
        fkit = managedForm.getToolkit();

        section = fkit.createSection(parent, Section.TITLE_BAR);
        section.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setText(Messages.WELCOME_COMMON_TITLE.get());
        section.marginWidth = 10;
        section.marginHeight = 5;

        client = fkit.createComposite(section, SWT.WRAP);
        layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 35;
        layout.marginHeight = 4;

        client.setLayout(layout);
        client.setSize(100, 100);
    }

    protected void postCreateMasterPart()
    {
        section.setClient(client);
        section.setExpanded(true);

        // setWeights needs one weight per sash child; the single entry fits while the master
        // section is the only child.
        sashForm.setWeights(new int[] { 50 });
    }
}
