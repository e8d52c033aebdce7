package com.altevio.ui.views.navigator;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The members of facet sets as a tree. Subclasses leave objects out with filterObject().
 */
public class NavigatorContentProvider implements ITreeContentProvider
{
    public NavigatorContentProvider()
    {
    }

    public Object[] getElements(Object inputElement)
    {
        return getChildren(inputElement);
    }

    /**
     * The members of a facet set that pass filterObject(); a set that cannot be read has none.
     */
    public Object[] getChildren(Object parentElement)
    {
        if (!(parentElement instanceof IFacetSet))
            return new Object[0];
        IFacet[] members;
        try
        {
            members = ((IFacetSet) parentElement).toArray();
        }
        catch (CoreException e)
        {
            return new Object[0];
        }
        List<Object> children = new ArrayList<Object>();
        for (int i = 0; i < members.length; i++)
        {
            if (filterObject(members[i]))
                children.add(members[i]);
        }
        return children.toArray();
    }

    public Object getParent(Object element)
    {
        return element instanceof IFacet ? ((IFacet) element).getParent() : null;
    }

    /**
     * A facet set may have members; it is not read until it is expanded.
     */
    public boolean hasChildren(Object element)
    {
        return element instanceof IFacetSet;
    }

    /**
     * @return true to show the object
     */
    protected boolean filterObject(Object object)
    {
        return true;
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
