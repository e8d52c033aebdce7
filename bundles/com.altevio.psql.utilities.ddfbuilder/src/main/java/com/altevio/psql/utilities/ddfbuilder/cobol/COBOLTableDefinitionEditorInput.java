package com.altevio.psql.utilities.ddfbuilder.cobol;

import com.altevio.psql.utilities.ddfbuilder.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input for the COBOL table definition editor.
 */
public class COBOLTableDefinitionEditorInput implements IEditorInput {

	/**
	 * Because this returns false and there is no persistable element, the input is neither listed
	 * as recently used nor restored on restart.
	 */
	public boolean exists() {
		return false;
	}
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	public String getName() {
		return Messages.COBOLTblDefnEditorInput_Name; 
	}
	public IPersistableElement getPersistable() {
		return null;
	}
	public String getToolTipText() {
		return Messages.COBOLTblDefnEditorInput_Name; 
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
	/**
	 * All inputs of this type are equal, so only one editor
	 * is opened for them.
	 *
	 */
	public boolean equals(Object input) {
		// Any two inputs of this class are equal, so the workbench reuses the one open editor.
		// null gives false through instanceof.
		if(input instanceof COBOLTableDefinitionEditorInput) {
			return true;
		}
		return false;
	}
	public int hashCode() {
		// All inputs of this class are equal, so they share one hash code.
		return COBOLTableDefinitionEditorInput.class.hashCode();
	}
}
