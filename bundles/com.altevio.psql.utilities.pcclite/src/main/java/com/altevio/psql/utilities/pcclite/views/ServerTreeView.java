/*
 * Shows the navigator tree with a local filter that drops database sets and shows server nodes
 * without children. createPartControl installs that filter and calls ProductProvider.setBtrieve
 * before the superclass builds the part. expandToFacet then opens the tree at the servers facet of
 * the product's facet root.
 */
package com.altevio.psql.utilities.pcclite.views;

import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetSet;
import com.altevio.core.products.ProductManager;
import com.altevio.psql.utilities.core.IDatabaseSet;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.v9.ProductProvider;
import com.altevio.psql.utilities.ui.DBNavigatorTreeView;
import com.altevio.ui.views.navigator.NavigatorTreeView;

import org.eclipse.swt.widgets.Composite;

public class ServerTreeView extends DBNavigatorTreeView
{
    public static final String ID = "com.altevio.psql.utilities.pcclite.views.ServerTreeView";

    public void createPartControl(Composite parent)
    {
        setNavigatorFacetFilter(new ServerTreeFilter());
        ProductProvider.setBtrieve();
        super.createPartControl(parent);
    }

    protected void expandToFacet()
    {
        // Throws NullPointerException if no product is registered under this id and version, and
        // ClassCastException if the named item is not an IFacetSet.
        IFacetSet root = ProductManager.getProduct("com.altevio.psql", "9.0.0").getFacetRoot();
        IFacet facet = ((IFacetSet) root.getItem("pervasive.btrieve")).getItem("servers");

        // Level 1 opens only the servers facet, so its direct children show but are not expanded
        // themselves.
        getViewer().expandToLevel(facet, 1);
    }

    //  Filter rejects database sets and allows children for anything but servers.
    class ServerTreeFilter implements NavigatorTreeView.NavigatorFacetFilter
    {
        public boolean accept(Object e)
        {
            if (!(e instanceof IDatabaseSet)) return true;
            return false;
        }

        public boolean allowChildren( Object e )
        {
            return !(e instanceof IServer);
        }
    }
}
