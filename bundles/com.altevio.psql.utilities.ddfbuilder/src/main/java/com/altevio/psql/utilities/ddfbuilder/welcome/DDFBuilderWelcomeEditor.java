/*
 * Builds the DDF Builder welcome page as a scrolled form wrapped in a ManagedForm. Four blocks
 * fill the form by calling createContent on it, in this order: product help, books, online help
 * and common tasks.
 */
package com.altevio.psql.utilities.ddfbuilder.welcome;

import com.altevio.psql.utilities.ui.welcome.OnlineHelpBlock;
import com.altevio.psql.utilities.ui.welcome.ProductHelpBlock;
import com.altevio.psql.utilities.ui.welcome.WelcomeEditor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DDFBuilderWelcomeEditor extends WelcomeEditor {

	@Override
	public void createPartControl(Composite parent) {	    
		// This editor owns the toolkit, and the dispose listener releases it when the scrolled
		// form goes away.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		final ScrolledForm scrolledForm = toolkit.createScrolledForm( parent );
		scrolledForm.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
	    // The form does not stretch to fill the editor's height.
	    scrolledForm.setExpandVertical(false);
		
		 final ManagedForm managedForm = new ManagedForm(toolkit, scrolledForm );	    	
	     managedForm.setContainer(parent);
	     // The form title is the name under which this editor's site is registered.
	     managedForm.getForm().setText( getSite().getRegisteredName() );
	     
	     // The call order sets where each block appears on the page.
	     new ProductHelpBlock().createContent( managedForm );
	     new DDFBuilderBooksBlock().createContent( managedForm );
	     new OnlineHelpBlock().createContent( managedForm );
	     new DDFBuilderCommonTasksBlock().createContent( managedForm );
	     	     
	     // register the main page for context sensitive help
	     PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.altevio.psql.utilities.ddfbuilder.ddfbuilder_main"); //$NON-NLS-1$
	}
  
  
}
