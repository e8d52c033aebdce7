/*
 * Editor input with no state of its own: it always gives the same name, an empty tooltip, no
 * image, no persistable element and no adapter.
 */
package com.altevio.psql.utilities.ddfbuilder.editors.btrieve;

import com.altevio.psql.utilities.ddfbuilder.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BtrieveFileDefinitionEditorInput implements IEditorInput {


	public BtrieveFileDefinitionEditorInput() {
	}
	
	public boolean exists()
	{
		return false;
	}

	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	public String getName()
	{
		return Messages.BtrvFileDefnEditorInput_EditBtrieveFile;
	}

	public IPersistableElement getPersistable()
	{
		return null;
	}

	public String getToolTipText()
	{
		return ""; //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	/**
	 * The class has no fields, so any two instances compare equal and the workbench treats them as
	 * one input.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BtrieveFileDefinitionEditorInput) {
			return true;
		}
		
		return false;
	}

	public int hashCode() {
		// All inputs of this class are equal, so they share one hash code.
		return BtrieveFileDefinitionEditorInput.class.hashCode();
	}
}
