/*
 * Abstract base page for the DDF builder wizards. Its constructors pass the page name, title and
 * image to WizardPageExt. getMetaModel reads the workbench's current selection from the DDF tree
 * view and returns it only when it is a single metadata element.
 */
package com.altevio.psql.utilities.ddfbuilder.wizards;

import com.altevio.psql.utilities.ddfbuilder.data.IMetaData;
import com.altevio.ui.wizard.WizardPageExt;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Extend WizardPageExt so that all pages can have a reference to the source DDF.
 */

public abstract class DDFWizardPageExt extends WizardPageExt
{

	public DDFWizardPageExt( String pageName )
	{
		super( pageName );
	}

	public DDFWizardPageExt( String pageName, String title,
			ImageDescriptor titleImage )
	{
		// The two-argument constructor passes an empty description to the superclass.
		super( pageName, title, "", titleImage ); //$NON-NLS-1$
	}

	public DDFWizardPageExt( String pageName, String title, String description,
			ImageDescriptor titleImage )
	{
		super( pageName, title, titleImage );
		setDescription( description );
	}

	/**
	 * Return the metadata selected in the DDF tree view, or null.
	 */
	protected IMetaData getMetaModel()
	{
		ISelection iSelection = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getSelectionService().getSelection(
						"com.altevio.psql.utilities.ddfbuilder.views.DDFTreeView" ); //$NON-NLS-1$
		if ( ( iSelection instanceof IStructuredSelection ) )
		{
			IStructuredSelection s = (IStructuredSelection) iSelection;
			// A selection of several elements, or of any non-metadata element, gives null just as
			// an empty selection does.
			if ( s.size() == 1 && s.getFirstElement() instanceof IMetaData )
			{
				return (IMetaData) s.getFirstElement();
			}
		}
		return null;
	}


}
