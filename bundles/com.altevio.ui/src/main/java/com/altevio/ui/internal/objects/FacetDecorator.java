package com.altevio.ui.internal.objects;

import com.altevio.core.facets.IFacet;
import com.altevio.ui.Messages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Marks facets that have an operation pending, such as a delete running in the background. It is
 * the lightweight decorator com.altevio.ui.facetDecorator.
 */
public class FacetDecorator extends LabelProvider implements ILightweightLabelDecorator
{
    private static FacetDecorator instance;

    /**
     * Made by the workbench's decorator manager.
     */
    public FacetDecorator()
    {
        instance = this;
    }

    /**
     * The decorator the workbench made, or a detached one while it has made none.
     */
    public static synchronized FacetDecorator getInstance()
    {
        if (instance == null)
            instance = new FacetDecorator();
        return instance;
    }

    public void decorate(Object element, IDecoration decoration)
    {
        if (element instanceof IFacet && ((IFacet) element).hasOperationPending())
            decoration.addSuffix(Messages.FACET_PENDING_SUFFIX.get(((IFacet) element).getPendingOperationPresentation()));
    }

    /**
     * Updates the labels of the facet; callable from any thread.
     */
    public void firePendingStateChanged(final IFacet facet)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                fireLabelProviderChanged(new LabelProviderChangedEvent(FacetDecorator.this, facet));
            }
        });
    }
}
