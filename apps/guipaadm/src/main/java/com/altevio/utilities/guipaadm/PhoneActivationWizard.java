package com.altevio.utilities.guipaadm;

import com.altevio.utilities.notificationviewer.utils.MessageCatalog;
import com.altevio.utilities.wizard.WizardExt;

import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This class provides the main wizard window.  The work here is delegated
 * to the pages registered in the PhoneActivationPageController class.
 *
 */
public class PhoneActivationWizard extends WizardExt {
	
	// The preferred size, in pixels, of each content area.
	public static final int HORIZONTAL_WIDTH_HINT = 300;

	public PhoneActivationWizard() {
		
		super(MessageCatalog.getMsg("WizardWindowTitle"));

		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(PhoneActivationApp.getImageRegistry().getDescriptor("pageImage"));

		// One state object is shared by the controller, its pages and the wizard, so every page
		// reads what earlier pages wrote.
		PhoneActivationState model= new PhoneActivationState();
		
		PhoneActivationPageController controller = new PhoneActivationPageController(model);
		IWizardPage[] pages = controller.getPages();

		// Pages are added in the order the controller returns them, which fixes their order in the
		// wizard.
		for (int i = 0; i < pages.length; i++) {
			addPage(pages[i]);
		}
		
		// Must be set here, because setContainer casts and uses this controller when the wizard is
		// placed in its dialog.
		setController(controller);	
		setModel(model);
	}

	/*
	 * Sets the wizard container.  It's useful in dynamic wizard cases to have a reference
	 * to the container. Thus we set the container on the controller as well as on this class.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#setContainer(org.eclipse.jface.wizard.IWizardContainer)
	 */
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		((PhoneActivationPageController)getController()).setContainer(wizardContainer);
	}

	/**
	 * This method indicates that the activities of this wizard have completed.
	 * Nothing is left to do here; the pages perform all of the work.
	 */
	@Override
	public void finish() throws Exception {
	}
	
}
