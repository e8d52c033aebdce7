package com.altevio.psql.utilities.ui.welcome;

import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Bundle;

/**
 * Heading of the product help on the welcome page; the book blocks below it are indented under it.
 * Also loads the images of the welcome blocks from any bundle.
 */
public class ProductHelpBlock extends MasterDetailsBlock
{
    protected void createMasterPart(IManagedForm managedForm, Composite parent)
    {
        Section section = managedForm.getToolkit().createSection(parent, Section.TITLE_BAR);
        section.setTitleBarBorderColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setTitleBarBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        section.setText(Messages.WELCOME_PRODUCT_TITLE.get());
        section.marginWidth = 10;
        sashForm.setWeights(new int[] { 50 });
    }

    protected void registerPages(DetailsPart detailsPart)
    {
    }

    protected void createToolBarActions(IManagedForm managedForm)
    {
    }

    /**
     * The image at path in the bundle with the given symbolic name, kept in this plug-in's image
     * registry. A file the bundle lacks (an icon of a platform bundle that is not installed, or one
     * that now ships as .png) is taken from this plug-in at the same path; else the missing-image
     * picture.
     */
    public static Image loadImage(String bundleSymbolicName, String path)
    {
        String key = bundleSymbolicName + '/' + path;
        Image image = DBNavigatorPlugin.getDefault().getImageRegistry().get(key);
        if (image == null)
        {
            Bundle bundle = Platform.getBundle(bundleSymbolicName);
            URL url = bundle == null ? null : bundle.getEntry(path);
            if (url == null)
                url = DBNavigatorPlugin.getDefault().getBundle().getEntry(path);
            DBNavigatorPlugin.getDefault().getImageRegistry().put(key,
                url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url));
            image = DBNavigatorPlugin.getDefault().getImageRegistry().get(key);
        }
        return image;
    }
}
