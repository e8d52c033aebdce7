package com.altevio.ui;

import com.altevio.ui.internal.objects.ObjectRegistry;

/**
 * Access to the registries of the UI plug-in.
 */
public class PervasiveUI
{
    private static ObjectRegistry objectRegistry;

    /**
     * The labels, icons and editor input factories registered for object classes.
     */
    public static synchronized ObjectRegistry getObjectRegistry()
    {
        if (objectRegistry == null)
            objectRegistry = new ObjectRegistry();
        return objectRegistry;
    }
}
