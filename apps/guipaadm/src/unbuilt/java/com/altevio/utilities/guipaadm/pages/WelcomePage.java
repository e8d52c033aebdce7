/*
 * First page of the activation wizard: it shows a fixed welcome text from the message catalog and
 * has no input to populate or apply. It is complete from construction and reports itself as the
 * start page, so the user can move on at once.
 */
package com.altevio.utilities.guipaadm.pages;

import com.altevio.utilities.util.GridHelper;
import com.altevio.utilities.util.MessageCatalog;
import com.altevio.utilities.wizard.WizardPageExt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;

public class WelcomePage
    extends WizardPageExt
{
    public WelcomePage()
    {
        super("WelcomePage", MessageCatalog.getMsg("WelcomePage.Title"),
            MessageCatalog.getMsg("WelcomePage.Desc"), null);
        
        setPageComplete(true); // causes Next button to enable
    }
    
    public void createContent(Composite parent)
    {
        FormText formText = new FormText(parent, SWT.NONE);
        GridHelper.layoutFillHorizontal(formText, 440, 0);
        
        FormHtmlBuilder builder = new FormHtmlBuilder();
        builder.addText(MessageCatalog.getMsg("WelcomePage.Text"));
        builder.end();
        
        // The true flag makes FormText parse the builder's output as markup instead of showing the
        // tags, and false turns off automatic URL detection.
        formText.setText(builder.toString(), true, false);
    }
    
    public void populate()
    {
    }

    public void applyPage()
    {
    }
    
    public boolean isStartPage()
    {
        return true;
    }
}
