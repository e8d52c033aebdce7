/*
 * Both navigation and button state go through two hooks of the base dialog, and pages that are not
 * WizardPageExt get the base behaviour unchanged. nextPressed lets the current page write its
 * input into the model before the base asks the wizard for the next page. updateButtons lets the
 * base set the buttons first and then applies the page's own rules. The three images passed to the
 * constructor are only read later, when the shell is configured and the contents are built.
 */
package com.altevio.utilities.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog for WizardExt wizards: shows a side banner (the wizard image, then the tile image
 * repeated down to the bottom), applies the current page before moving to the next one, and lets
 * each WizardPageExt set the Next label and whether Back and Cancel are enabled.
 */
public class WizardDialogExt
    extends WizardDialog
{
    /**
     * May be null, and then the shell keeps its default icons.
     */
    private Image[] titleImages;
    private Image wizardImage;
    private Image wizardImageTile;

    public WizardDialogExt(Shell parentShell, IWizard newWizard, Image[] titleImages, Image wizardImage,
        Image wizardImageTile)
    {
        super(parentShell, newWizard);
        this.titleImages = titleImages;
        this.wizardImage = wizardImage;
        this.wizardImageTile = wizardImageTile;
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        if (titleImages != null)
        {
            newShell.setImages(titleImages);
        }
    }

    protected Control createContents(Composite parent)
    {
        if (wizardImage != null)
        {
            ((GridLayout) parent.getLayout()).numColumns = 2;
            Canvas banner = new Canvas(parent, SWT.NONE);
            GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
            // The banner is exactly as wide as the wizard image and grows to the full height of
            // the dialog.
            gd.widthHint = wizardImage.getBounds().width;
            banner.setLayoutData(gd);
            banner.addPaintListener(e -> {
                e.gc.drawImage(wizardImage, 0, 0);
                if (wizardImageTile != null)
                {
                    Rectangle tile = wizardImageTile.getBounds();
                    int height = banner.getSize().y;
                    // Tiles start just below the wizard image and stop past the canvas height. For
                    // example, with an image 200 high, a tile 50 high and a canvas 430 high, tiles
                    // are drawn at 200, 250, 300, 350 and 400. The zero-height check keeps y from
                    // never advancing.
                    for (int y = wizardImage.getBounds().height; tile.height > 0 && y < height; y += tile.height)
                    {
                        e.gc.drawImage(wizardImageTile, 0, y);
                    }
                }
            });
        }
        return super.createContents(parent);
    }

    /**
     * The current page takes its input into the model first, because the model decides which
     * page comes next.
     */
    protected void nextPressed()
    {
        IWizardPage page = getCurrentPage();
        if (page instanceof WizardPageExt)
        {
            ((WizardPageExt) page).applyPage();
        }
        // The base then asks the wizard for the next page, so the page sees the model as updated
        // just above.
        super.nextPressed();
    }

    public void updateButtons()
    {
        // The base enables the buttons first. The page hooks below can then only turn Back off,
        // set Cancel, and relabel Next.
        super.updateButtons();

        IWizardPage page = getCurrentPage();
        if (!(page instanceof WizardPageExt))
        {
            return;
        }
        WizardPageExt pageExt = (WizardPageExt) page;

        Button back = getButton(IDialogConstants.BACK_ID);
        if (back != null && (pageExt.isStartPage() || !pageExt.allowBack()))
        {
            back.setEnabled(false);
        }
        Button cancel = getButton(IDialogConstants.CANCEL_ID);
        if (cancel != null)
        {
            cancel.setEnabled(pageExt.canCancel());
        }
        Button next = getButton(IDialogConstants.NEXT_ID);
        if (next != null)
        {
            String label = pageExt.getNextButtonLabel();
            next.setText(label != null ? label : IDialogConstants.NEXT_LABEL);
            // A new label can change the button's preferred width, so its layout data is
            // recomputed and the button bar is laid out again.
            setButtonLayoutData(next);
            next.getParent().layout();
        }
    }
}
