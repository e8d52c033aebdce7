package com.altevio.ui.internal.objects;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.ui.PervasiveUI;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Presents facets in the workbench viewers: the label registered for the facet's class or else its
 * name, the registered icon, and the members of a facet set as children.
 */
public class FacetWorkbenchAdapterFactory implements IAdapterFactory
{
    private IWorkbenchAdapter adapter = new IWorkbenchAdapter()
    {
        public Object[] getChildren(Object o)
        {
            try
            {
                if (o instanceof IFacetSet)
                    return ((IFacetSet) o).toArray();
            }
            catch (Exception e)
            {
                // an unreadable set shows no children
            }
            return new Object[0];
        }

        public ImageDescriptor getImageDescriptor(Object o)
        {
            return PervasiveUI.getObjectRegistry().getImageDescriptor(o.getClass());
        }

        public String getLabel(Object o)
        {
            String label = PervasiveUI.getObjectRegistry().getLabel(o.getClass());
            if (label == null)
                label = ((IFacet) o).getName();
            return label == null ? "" : label; //$NON-NLS-1$
        }

        public Object getParent(Object o)
        {
            return ((IFacet) o).getParent();
        }
    };

    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
    {
        if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof IFacet)
            return adapterType.cast(adapter);
        return null;
    }

    public Class<?>[] getAdapterList()
    {
        return new Class[] { IWorkbenchAdapter.class };
    }
}
