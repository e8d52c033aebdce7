/*
 * Starts the phone activation wizard as a desktop app. It first loads the message catalog, then
 * creates the SWT display and registers a color and a set of images in the shared JFace
 * registries. Next it builds the wizard and shows it in a WizardDialogExt with the app icons and
 * banner images. The dialog blocks until it closes, and then the display is disposed. The static
 * getters return the shared JFace registries, so other code works on the same entries stored here.
 */
package com.altevio.utilities.guipaadm;

import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardDialogExt;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class PhoneActivationApp {

    public static void main(String[] args) {
        
        // The catalog is initialized before any wizard page is built, because pages look up their
        // titles and text through message keys.
        MessageCatalog.init("com.altevio.utilities.guipaadm.resources.Messages");
        
        // The display is created before the registries are used, because JFace registries create
        // their colors and images on the current display.
        Display display = new Display();
        getColorRegistry().put("wizardBlue", new RGB(57, 114, 255));
        
        ImageRegistry imgRegistry = getImageRegistry();
        // Images are stored as descriptors and only created on the first get. The paths are
        // resolved relative to this class's package.
        imgRegistry.put("appIcon16", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/app_icon16.png"));
        imgRegistry.put("appIcon24", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/app_icon24.png"));
        imgRegistry.put("appIcon32", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/app_icon32.png"));
        imgRegistry.put("appIcon48", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/app_icon32.png"));
        imgRegistry.put("appIcon64", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/app_icon64.png"));
        imgRegistry.put("pageImage", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/page_image.png"));
        imgRegistry.put("wizardImage", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/wizard_image.jpg"));
        imgRegistry.put("wizardImageTile", ImageDescriptor.createFromFile(PhoneActivationApp.class, "images/wizard_image_tile.jpg"));
        
        PhoneActivationWizard wizard = new PhoneActivationWizard();
        wizard.setNeedsProgressMonitor(true);
        
        // All icon sizes are passed together, so the platform can pick the size that fits each
        // place the title icon appears.
        Image[] titleImages = new Image[]{imgRegistry.get("appIcon16"), imgRegistry.get("appIcon24"), imgRegistry.get("appIcon32"), imgRegistry.get("appIcon48"), imgRegistry.get("appIcon64")};
        WizardDialog dialog = new WizardDialogExt(null, wizard, titleImages, imgRegistry.get("wizardImage"), imgRegistry.get("wizardImageTile"));
        dialog.setMinimumPageSize(100, 100);
        // With blocking on, open() returns only after the wizard closes, so the display is
        // disposed only once the wizard has ended.
        dialog.setBlockOnOpen(true);
        dialog.open();
        
        display.dispose();
    }
    
    /**
     * These getters return the shared JFace registries, so entries put here in main are visible to
     * any code that asks for them.
     */
    public static ColorRegistry getColorRegistry() {
        return JFaceResources.getColorRegistry();
    }
    
    public static ImageRegistry getImageRegistry() {
        return JFaceResources.getImageRegistry();
    }

    public static FontRegistry getFontRegistry() {
        return JFaceResources.getFontRegistry();
    }
}
