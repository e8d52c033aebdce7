/*
 * A bar of three grid cells: a heading in the banner font, a second heading that takes the spare
 * width, and a flat toolbar. Each setter lays the bar out again, so the cells resize to fit new
 * text or new buttons.
 */
package com.altevio.psql.utilities.ui.monitor.viewers;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The bar above a table or a details pane: a heading in bold, a second heading beside it and the
 * buttons of the actions added.
 */
public class ViewerBar extends Composite
{
    private Label heading;
    private Label heading2;
    /**
     * The control is created last in the constructor, so the toolbar takes the third cell.
     */
    private ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);

    public ViewerBar(Composite parent)
    {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        setLayout(layout);
        heading = new Label(this, SWT.NONE);
        heading.setFont(JFaceResources.getBannerFont());
        heading2 = new Label(this, SWT.NONE);
        heading2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        toolBar.createControl(this);
    }

    public void setHeadingText(String text)
    {
        heading.setText(text);
        // Lays out again because the label's size follows its new text.
        layout();
    }

    public void setHeading2Text(String text)
    {
        heading2.setText(text);
        layout();
    }

    public void addAction(IAction action)
    {
        toolBar.add(action);
        // Forces the items to be rebuilt so that the new action's button appears.
        toolBar.update(true);
        layout();
    }
}
