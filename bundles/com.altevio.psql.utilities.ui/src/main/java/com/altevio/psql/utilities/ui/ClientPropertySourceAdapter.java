/*
 * Exposes the local client to the Properties view as one read-only entry: the descriptor list
 * offers a single id, getPropertyValue answers only that id from the client's name, and the reset
 * and set methods do nothing.
 */
package com.altevio.psql.utilities.ui;

import com.altevio.psql.utilities.core.ILocalClient;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only properties of the local client: its name. DBNavigatorPlugin creates it through the
 * constructor taking Object.
 */
public class ClientPropertySourceAdapter implements IPropertySource
{
    private static final String NAME = "name"; //$NON-NLS-1$

    private ILocalClient client;

    public ClientPropertySourceAdapter(Object client)
    {
        // An argument that is not an ILocalClient fails here with a ClassCastException.
        this.client = (ILocalClient) client;
    }

    public Object getEditableValue()
    {
        return client;
    }

    public IPropertyDescriptor[] getPropertyDescriptors()
    {
        return new IPropertyDescriptor[] { new PropertyDescriptor(NAME, Messages.SERVERPROPS_INFO_NAME.get()) };
    }

    public Object getPropertyValue(Object id)
    {
        // Any other id, including null, gives null.
        return NAME.equals(id) ? client.getName() : null;
    }

    public boolean isPropertySet(Object id)
    {
        // False for every id, so no entry is ever marked as changed from a default.
        return false;
    }

    public void resetPropertyValue(Object id)
    {
    }

    public void setPropertyValue(Object id, Object value)
    {
    }
}
