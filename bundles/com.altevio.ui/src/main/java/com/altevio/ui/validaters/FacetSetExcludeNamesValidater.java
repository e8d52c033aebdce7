package com.altevio.ui.validaters;

import com.altevio.core.facets.IFacetSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Text;

/**
 * Refuses the names of the members of a facet set, read once when the validater is made.
 */
public class FacetSetExcludeNamesValidater extends ExcludeStringsTextInputValidater
{
    public FacetSetExcludeNamesValidater(Text textField, IFacetSet facetSet, boolean ignoreCase)
        throws CoreException
    {
        super(textField, ignoreCase);
        if (facetSet != null)
        {
            String[] names = facetSet.getNames();
            for (int i = 0; i < names.length; i++)
                addExcludeString(names[i]);
        }
    }
}
