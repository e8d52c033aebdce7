package com.altevio.psql.utilities.ddfbuilder.editors;

import com.altevio.psql.utilities.ddfbuilder.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Class that represents the input for the DDF DDL Preview Editor.
 * This input is a singleton associated with the single instance of
 * this editor to be opened
 * @see org.eclipse.ui.IEditorInput
 */
public class DDFPreviewEditorInput implements IEditorInput
{
	/**
	 * Constructs an object responsible for setting the
	 * input of the editor. This object is a Singleton
	 * object that will be associated to the singleton
	 * instance of this editor
	 */
	public DDFPreviewEditorInput()
	{
		// Holds no state; all instances behave the same.
		super();
	}

	/*
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists()
	{
		// Returning false keeps the preview out of the workbench's recently opened list.
		return false;
	}

	/*
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	/*
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName()
	{
		// The name and the tooltip use the same message.
		return Messages.SQLTblDefnEditorInput_Name;
	}

	/*
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable()
	{
		return null;
	}

	/*
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText()
	{
		return Messages.SQLTblDefnEditorInput_Name;
	}

	/*
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * Every instance equals every other one, so the workbench finds the open preview editor
	 * instead of opening a second one. Only one preview editor can be open at a time.
	 */
	@Override
	public boolean equals(Object obj)
	{
		//Singleton - all input objects represent the singleton instance of this editor
		if ( obj instanceof DDFPreviewEditorInput )
			return true;
		else
			return false;

	}

	/**
	 * All instances are equal, so all share the same hash code.
	 */
	@Override
	public int hashCode()
	{
		return DDFPreviewEditorInput.class.hashCode();
	}
}
