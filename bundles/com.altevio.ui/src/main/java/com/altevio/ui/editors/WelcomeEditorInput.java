package com.altevio.ui.editors;

import com.altevio.ui.Messages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of the welcome editors. All welcome inputs are equal, so a page opens the welcome
 * editor at most once.
 */
public class WelcomeEditorInput implements IEditorInput
{
    public WelcomeEditorInput()
    {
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
        return Messages.WELCOME_EDITOR_NAME.get();
    }

    public IPersistableElement getPersistable()
    {
        return null;
    }

    public String getToolTipText()
    {
        return getName();
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        return null;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof WelcomeEditorInput;
    }

    public int hashCode()
    {
        return WelcomeEditorInput.class.hashCode();
    }
}
