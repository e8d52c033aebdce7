package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.core.IServer;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of a server: its name, engine type and engine version. DBNavigatorPlugin
 * creates it through the constructor taking Object.
 */
public class ServerPropertySourceAdapter implements IPropertySource
{
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String VERSION = "version"; //$NON-NLS-1$

    private IServer server;

    public ServerPropertySourceAdapter(Object server)
    {
        this.server = (IServer) server;
    }

    public Object getEditableValue()
    {
        return server;
    }

    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        return new IPropertyDescriptor[] {
            new PropertyDescriptor(NAME, Messages.SERVERPROPS_INFO_NAME.get()),
            new PropertyDescriptor(TYPE, Messages.SERVERPROPS_INFO_TYPE.get()),
            new PropertyDescriptor(VERSION, Messages.SERVERPROPS_INFO_VERSION.get()) };
    }

    /**
     * An engine that can't be reached gives the text of its error as the value.
     */
    public Object getPropertyValue(Object id)
    {
        try
        {
            if (NAME.equals(id))
                return server.getName();
            if (TYPE.equals(id))
                return server.getEngineType().toString();
            if (VERSION.equals(id))
                return server.getEngineVersion();
        }
        catch (Exception e)
        {
            return e.getLocalizedMessage();
        }
        return null;
    }

    public boolean isPropertySet(Object id)
    {
        return false;
    }

    public void resetPropertyValue(Object id)
    {
    }

    public void setPropertyValue(Object id, Object value)
    {
    }
}
