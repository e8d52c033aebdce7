/*
 * Builds the welcome page as one scrolled form whose toolkit is disposed with it, then has six
 * blocks add their sections to that same managed form in a fixed order.
 */
package com.altevio.psql.utilities.pcclite.welcome;

import com.altevio.psql.utilities.pcclite.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * PCC Lite's welcome page: product help with the general, advanced and developer books, the
 * online knowledge base and the common tasks.
 */
public class WelcomeEditor extends com.altevio.psql.utilities.ui.welcome.WelcomeEditor
{
    public void createPartControl(Composite parent)
    {
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        ScrolledForm form = toolkit.createScrolledForm(parent);
        // The toolkit is made here, so it is disposed here; the listener ties its colors and
        // resources to the form's life.
        form.addDisposeListener(e -> toolkit.dispose());
        form.setExpandVertical(false);
        ManagedForm managedForm = new ManagedForm(toolkit, form);
        managedForm.setContainer(parent);
        form.setText(Messages.WELCOME_LABEL.get());

        // Each block receives the same managed form, and the blocks are called in this order.
        new ProductHelpBlock().createContent(managedForm);
        new GenBooksBlock().createContent(managedForm);
        new AdvBooksBlock().createContent(managedForm);
        new DevBooksBlock().createContent(managedForm);
        new OnlineHelpBlock().createContent(managedForm);
        new PCCLiteCommonTasksBlock().createContent(managedForm);
    }
}
