/*
 * Wraps a file-system file as an editor input that carries a text encoding alongside it. Path,
 * name and tool tip all come from the file, and the icon comes from the workbench editor registry
 * by file name. Two inputs are equal when their absolute files are equal, whatever their
 * encodings.
 */
package com.altevio.ui.editors;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input for a file of the file system, with the encoding the user chose for it; an empty
 * encoding means the default.
 */
public class FileEditorInput implements IPathEditorInput
{
    private File file;
    private String encoding;

    public FileEditorInput(File file)
    {
        this(file, ""); //$NON-NLS-1$
    }

    public FileEditorInput(File file, String encoding)
    {
        this.file = file;
        // A null encoding is stored as the empty string, so getEncoding never returns null.
        this.encoding = encoding == null ? "" : encoding; //$NON-NLS-1$
    }

    public File getFile()
    {
        return file;
    }

    public String getEncoding()
    {
        return encoding;
    }

    public IPath getPath()
    {
        return new Path(file.getAbsolutePath());
    }

    public boolean exists()
    {
        return file.exists();
    }

    public ImageDescriptor getImageDescriptor()
    {
        // Outside a running workbench there is no editor registry to ask, so no icon is given.
        return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(file.getName()) : null;
    }

    public String getName()
    {
        return file.getName();
    }

    public IPersistableElement getPersistable()
    {
        // With no persistable element, the input is not saved with the workbench state.
        return null;
    }

    public String getToolTipText()
    {
        return file.getAbsolutePath();
    }

    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter == File.class)
            return adapter.cast(file);
        return null;
    }

    public boolean equals(Object obj)
    {
        // Relative paths are resolved against the working directory first, so "a.txt" equals
        // "/home/x/a.txt" when the working directory is /home/x. "./a.txt" stays a different path,
        // though, because the paths are not made canonical.
        return obj instanceof FileEditorInput && ((FileEditorInput) obj).file.getAbsoluteFile().equals(file.getAbsoluteFile());
    }

    public int hashCode()
    {
        // Hashes the same absolute file that equals compares, so equal inputs get equal hash
        // codes.
        return file.getAbsoluteFile().hashCode();
    }
}
