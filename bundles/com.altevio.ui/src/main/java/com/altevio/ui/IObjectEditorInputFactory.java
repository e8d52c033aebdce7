package com.altevio.ui;

import org.eclipse.ui.IEditorInput;

/**
 * Opens an object of the navigator in an editor. Factories are registered for a class with the
 * editorInputFactory attribute of the com.altevio.ui.objects extension point.
 */
public interface IObjectEditorInputFactory
{
    /**
     * The input for the object, or null when it cannot be edited.
     */
    public IEditorInput getEditorInput(Object viewObj);

    public String getEditorId();
}
