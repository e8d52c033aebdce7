package com.altevio.ui.util;

import com.altevio.core.facets.IFacet;

/**
 * Texts that present facets to the user.
 */
public class FacetPresentationUtil
{
    /**
     * The kind of the facet, from the first interface its class declares that extends IFacet:
     * ITable gives "Table", IServerDatabase gives "Server Database". Without one, the simple name
     * of the class.
     */
    public static String getType(IFacet facet)
    {
        for (Class c = facet.getClass(); c != null; c = c.getSuperclass())
        {
            Class[] interfaces = c.getInterfaces();
            for (int i = 0; i < interfaces.length; i++)
            {
                String name = interfaces[i].getSimpleName();
                if (IFacet.class.isAssignableFrom(interfaces[i]) && name.length() > 1 && name.charAt(0) == 'I'
                    && Character.isUpperCase(name.charAt(1)))
                    return name.substring(1).replaceAll("([a-z])([A-Z])", "$1 $2"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return facet.getClass().getSimpleName();
    }
}
