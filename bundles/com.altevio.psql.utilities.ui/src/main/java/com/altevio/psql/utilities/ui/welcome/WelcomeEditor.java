/*
 * Builds a read-only editor page as one scrolled form shared by five blocks, created top to bottom
 * in a fixed order. The save methods do nothing and the editor never reports itself dirty. The
 * form owns its toolkit.
 */
package com.altevio.psql.utilities.ui.welcome;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

/**
 * The welcome page of the database navigator: product help, the books, online help. It saves
 * nothing. Applications subclass it to stack their own blocks.
 */
public class WelcomeEditor extends EditorPart
{
    public static final String ID = "com.altevio.psql.utilities.ui.welcome.WelcomeEditor"; //$NON-NLS-1$

    private ScrolledForm form;

    public void createPartControl(Composite parent)
    {
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        form = toolkit.createScrolledForm(parent);
        // The toolkit holds colours and other resources, so it is disposed together with the form
        // it built instead of outliving the editor.
        form.addDisposeListener(e -> toolkit.dispose());
        // Without vertical expansion the form keeps its content's height and scrolls instead of
        // squeezing the blocks.
        form.setExpandVertical(false);
        ManagedForm managedForm = new ManagedForm(toolkit, form);
        managedForm.setContainer(parent);
        form.setText(getSite().getRegisteredName());

        // ProductHelpBlock comes first so its heading sits above the book blocks indented under
        // it.
        new ProductHelpBlock().createContent(managedForm);
        new GenBooksBlock().createContent(managedForm);
        new AdvBooksBlock().createContent(managedForm);
        new DevBooksBlock().createContent(managedForm);
        new OnlineHelpBlock().createContent(managedForm);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ui.psqlgetstart"); //$NON-NLS-1$
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
        setInput(input);
        setPartName(input.getName());
    }

    public void doSave(IProgressMonitor monitor)
    {
    }

    public void doSaveAs()
    {
    }

    public boolean isDirty()
    {
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void setFocus()
    {
        // form is null until createPartControl runs, so a focus request before then is ignored.
        if (form != null)
            form.setFocus();
    }
}
