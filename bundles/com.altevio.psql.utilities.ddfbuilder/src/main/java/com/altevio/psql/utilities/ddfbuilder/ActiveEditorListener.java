/*
 * Part listener that keeps two result views in step with the active editor and falls back to the
 * DDF tree view when editors close. When any part comes to the top and the page's active editor is
 * a DDFEditor, that editor's metadata is passed to DefinitionErrorsView and to
 * ExistingDefinitionView, each only if it is open. When a part closes, a deferred task shows the
 * DDF tree view unless a DDFEditor is still the active editor. The other callbacks do nothing.
 */
package com.altevio.psql.utilities.ddfbuilder;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.psql.utilities.ddfbuilder.editors.DDFEditor;
import com.altevio.psql.utilities.ddfbuilder.views.DefinitionErrorsView;
import com.altevio.psql.utilities.ddfbuilder.views.ExistingDefinitionView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Listens for activation of editors and performs the appropriate side-effects.
 */
public class ActiveEditorListener implements IPartListener2
{
    /**
     * The editor is taken from the page rather than from partRef, so bringing a view to the top
     * also refreshes both views from whichever editor is active.
     */
    @Override
    public void partBroughtToTop(final IWorkbenchPartReference partRef)
    {
        IWorkbenchWindow win = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();

        IEditorPart editor = page.getActiveEditor();
        if (editor instanceof DDFEditor)
        {
            IMetaData metaData = ((DDFEditor) editor).getMetaData();

            // findView returns null for a view that is not open, so no view is created here.
            DefinitionErrorsView resultsView = (DefinitionErrorsView) page
                    .findView(DefinitionErrorsView.ID_VIEW);

            if (resultsView != null)
                resultsView.setMetaData(metaData);

            ExistingDefinitionView definitionView = (ExistingDefinitionView) page
                    .findView(ExistingDefinitionView.ID_VIEW);
            if (definitionView != null)
                definitionView.setMetaData(metaData);
        }
    }

    @Override
    public void partActivated(final IWorkbenchPartReference partRef)
    {
    }

    @Override
    public void partClosed(final IWorkbenchPartReference partRef)
    {
        showDDFTree();
    }

    @Override
    public void partDeactivated(final IWorkbenchPartReference partRef)
    {
    }

    @Override
    public void partHidden(final IWorkbenchPartReference partRef)
    {
    }

    @Override
    public void partInputChanged(final IWorkbenchPartReference partRef)
    {
    }

    @Override
    public void partOpened(final IWorkbenchPartReference partRef)
    {
    }

    @Override
    public void partVisible(final IWorkbenchPartReference partRef)
    {
    }

    /**
     * Show DDF Tree view as editor closes.
     */
    private void showDDFTree()
    {
        // The task is queued with asyncExec so that the active editor is checked only after the
        // current close notification has finished.
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                IWorkbenchWindow win = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                // Without an active workbench window the task ends without showing anything.
                if (win == null)
                    return;

                IWorkbenchPage page = win.getActivePage();
                IEditorPart tmp = page.getActiveEditor();
                if (tmp instanceof DDFEditor)
                {
                    // a DDF editor is still active; leave the views as they are.
                }
                else
                {
                    try
                    {
                        // A view that fails to open is ignored and the layout stays as it was.
                        page.showView("com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView"); //$NON-NLS-1$
                    }
                    catch (PartInitException e)
                    {
                    }
                }
            }
        };
        // Display.getCurrent() is non-null only on the UI thread, where part listener callbacks
        // run.
        Display.getCurrent().asyncExec(run);
    }
}
