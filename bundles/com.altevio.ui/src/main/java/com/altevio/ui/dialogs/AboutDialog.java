/*
 * Builds a one-column dialog that shows the caller's title in the header font and the caller's
 * version string. A build line is added only when the core plug-in instance exists. The only
 * button is OK.
 */
package com.altevio.ui.dialogs;

import com.altevio.core.CorePlugin;
import com.altevio.ui.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the application's name and version and the build of the core plug-in.
 */
public class AboutDialog extends Dialog
{
    private String title;
    private String appVersion;

    public AboutDialog(Shell parentShell, String title, String appVersion)
    {
        super(parentShell);
        this.title = title;
        this.appVersion = appVersion;
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // The same title serves as the window caption and the first label.
        shell.setText(title);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));
        Label name = new Label(area, SWT.NONE);
        name.setText(title);
        name.setFont(JFaceResources.getHeaderFont());
        Label version = new Label(area, SWT.NONE);
        version.setText(appVersion);
        CorePlugin core = CorePlugin.getDefault();
        // CorePlugin.getDefault can return null, for example when the core plug-in has not
        // started. The build line is then left out rather than failing.
        if (core != null)
        {
            Label build = new Label(area, SWT.NONE);
            // The build text is formatted with the core plug-in's version as its one argument.
            build.setText(Messages.ABOUT_BUILD_LABEL.get(core.getVersion()));
        }
        return area;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // Replaces the default OK and Cancel pair, so OK is the only button and the default one.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
