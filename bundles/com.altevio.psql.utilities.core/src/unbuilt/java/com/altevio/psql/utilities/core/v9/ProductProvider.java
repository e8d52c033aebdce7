/*
 * Describes one installed database product to the host framework. getInstalledProducts hands out a
 * fresh product object on each call. That product has three components (server engine, client and
 * workgroup engine), and each finds its install directory by reading an InstallDir registry value.
 * A component counts as installed only when that lookup yields a non-null directory, and
 * getComponent and getComponents filter on exactly that. The facet root builds its tree on demand:
 * a product set holding the client set, the service set when it has entries, and the server
 * manager.
 */
package com.altevio.psql.utilities.core.v9;

import com.altevio.core.facets.FacetRoot;
import com.altevio.core.facets.FacetSet;
import com.altevio.core.facets.IFacet;
import com.altevio.core.facets.IFacetRoot;
import com.altevio.core.facets.IFacetSet;
import com.altevio.core.os.HKeyEnum;
import com.altevio.core.os.RegistryKey;
import com.altevio.core.products.ComponentAdapter;
import com.altevio.core.products.IComponent;
import com.altevio.core.products.IProduct;
import com.altevio.core.products.IProductProvider;
import com.altevio.core.products.IService;
import com.altevio.core.products.ProductManager;
import com.altevio.core.products.Service;
import com.altevio.psql.utilities.core.IServiceSet;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ProductProvider implements IProductProvider
{
    /**
     * The product id returned by getId and used by the facet sets to look the product up through
     * ProductManager.
     */
    public static final String ID = "com.altevio.psql";
    public static final String VERSION_9_0_0 = "9.0.0";
    /**
     * Ids of the three components; each matches the string its component's getId returns.
     */
    public static final String COMP_ID_SERVER = "server";
    public static final String COMP_ID_CLIENT = "client";
    public static final String COMP_ID_WORKGROUP = "workgroup";

    public ProductProvider()
    {

    }

    /* (non-Javadoc)
     * @see com.altevio.core.products.IProductProvider#getInstalledProducts()
     */
    public synchronized IProduct[] getInstalledProducts()
    {
        // Each call builds a new product, so its components, the client's cached directory and the
        // facet root are not shared between calls.
        return new IProduct[] { new PSQLProduct() };
    }

    /**
     * Holds fixed product metadata. Its component list is filtered by installation each time it is
     * queried.
     */
    private class PSQLProduct implements IProduct
    {
        private PSQLRoot psqlRoot = new PSQLRoot();

        /**
         * Declared in the order server, client, workgroup. getComponent returns the first entry
         * whose id matches and whose install directory is found.
         */
        private IComponent[] components =
            new IComponent[]
                {
                    new IComponent()
                    {
                        // Two fixed services, which ServiceSet inserts into the facet tree when
                        // this component is found.
                        private IService[] services =
                            new IService[]
                                {
                                             new Service(
                                                 "relational",
                                                 "Pervasive.SQL (relational)"),
                                             new Service(
                                                 "transactional",
                                                 "Pervasive.SQL (transactional)") };
                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getName()
                         */
                        public String getName()
                        {
                            return "Server Engine";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getId()
                         */
                        public String getId()
                        {
                            return "server";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getService(java.lang.String)
                         */
                        public IService getService(String serviceId)
                        {
                            // A linear search by id that returns null when no service has the
                            // requested id.
                            for (int i = 0; i < services.length; i++)
                            {
                                if (services[i].getId().equals(serviceId))
                                {
                                    return services[i];
                                }
                            }
                            return null;
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getServices()
                         */
                        public IService[] getServices()
                        {
                            return services;
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getInstallDirectory()
                         */
                        public String getInstallDirectory()
                        {
                            // Any exception from opening or reading the key becomes null, which
                            // getComponent and getComponents treat as not installed.
                            try
                            {
                                RegistryKey key =
                                    new RegistryKey(
                                        HKeyEnum.HKEY_CONFIG,
                                        "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL NT Server\\InstallInfo");
                                return key.getValueString("InstallDir");
                            }
                            catch (Exception e)
                            {
                                return null;
                            }
                        }

                        public Object getModel()
                        {
                            // The server component supplies no model object.
                            return null;
                        }

                    },
                    new ComponentAdapter()
                    {
                        // Caches the first non-null directory. A null result leaves the field
                        // null, so the registry is read again on the next call.
                        private String installDir;
                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getName()
                         */
                        public String getName()
                        {
                            return "Client";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getId()
                         */
                        public String getId()
                        {
                            return "client";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getInstallDirectory()
                         */
                        public String getInstallDirectory()
                        {
                            if (installDir != null)
                                return installDir;

                            // Tries the client key, then the workgroup key, then the server key;
                            // the first one read without an exception supplies the directory. A
                            // machine with only a workgroup or server install therefore still
                            // reports a client component.
                            try
                            {
                                RegistryKey key =
                                    new RegistryKey(
                                        HKeyEnum.HKEY_CONFIG,
                                        "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL Client\\InstallInfo");
                                return installDir = key.getValueString("InstallDir");
                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    RegistryKey key =
                                        new RegistryKey(
                                            HKeyEnum.HKEY_CONFIG,
                                            "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL Workgroup\\InstallInfo");
                                    return installDir = key.getValueString("InstallDir");
                                }
                                catch (Exception e2)
                                {
                                    try
                                    {
                                        RegistryKey key =
                                            new RegistryKey(
                                                HKeyEnum.HKEY_CONFIG,
                                                "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL NT Server\\InstallInfo");
                                        return installDir =
                                            key.getValueString("InstallDir");
                                    }
                                    catch (Exception e3)
                                    {
                                        return null;
                                    }
                                }
                            }
                        }

                        public Object getModel()
                        {
                            // Returns a new LocalClient on every call; ClientSet casts it to
                            // IFacet and inserts it.
                            return new LocalClient();
                        }

                    },
                    new ComponentAdapter()
                    {
                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getName()
                         */
                        public String getName()
                        {
                            return "Workgroup Engine";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getId()
                         */
                        public String getId()
                        {
                            return "workgroup";
                        }

                        /* (non-Javadoc)
                         * @see com.altevio.core.products.IComponent#getInstallDirectory()
                         */
                        public String getInstallDirectory()
                        {
                            try
                            {
                                RegistryKey key =
                                    new RegistryKey(
                                        HKeyEnum.HKEY_CONFIG,
                                        "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL Workgroup\\InstallInfo");
                                return key.getValueString("InstallDir");
                            }
                            catch (Exception e)
                            {
                                return null;
                            }
                        }

                        public Object getModel()
                        {
                            // Supplies the same model type as the client component.
                            return new LocalClient();
                        }

                    }
        };

        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getComponent(java.lang.String)
         */
        public IComponent getComponent(String id)
        {
            for (int i = 0; i < components.length; i++)
            {
                // Both the id and the install check must pass, so a known id still yields null
                // when its directory is not found. Directories are read from the registry on each
                // call, apart from the client's cached value.
                if (components[i].getId().equals(id)
                    && components[i].getInstallDirectory() != null)
                    return components[i];
            }
            return null;
        }

        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getComponents()
         */
        public IComponent[] getComponents()
        {
            // A HashSet gathers the installed components, so the returned array's order need not
            // follow declaration order.
            Set components = new HashSet();
            for (int i = 0; i < this.components.length; i++)
            {
                if (this.components[i].getInstallDirectory() != null)
                    components.add(this.components[i]);
            }
            return (IComponent[]) components.toArray(
                new IComponent[components.size()]);
        }

        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getName()
         */
        public String getName()
        {
            return "Pervasive.SQL";
        }

        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getId()
         */
        public String getId()
        {
            return ID;
        }

        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getVersion()
         */
        public String getVersion()
        {
            return VERSION_9_0_0;
        }
        /* (non-Javadoc)
         * @see com.altevio.core.products.IProduct#getFacetRoot()
         */
        public IFacetRoot getFacetRoot()
        {
            return psqlRoot;
        }
    }

    class PSQLRoot extends FacetRoot
    {
        PSQLRoot()
        {
            super("pervasive.psql.invisible");
        }
        /* (non-Javadoc)
         * @see com.altevio.core.facets.FacetRoot#loadChildren()
         */
        protected void loadChildren()
        {
            // The root's only child is the product set.
            insert(new PSQLProductSet());
        }
        /* (non-Javadoc)
         * @see com.altevio.core.facets.FacetRoot#isEmpty()
         */
        public boolean isEmpty()
        {
            // Reports non-empty unconditionally, whatever loadChildren inserts.
            return false;
        }
    }

    class PSQLProductSet extends FacetSet
    {
        PSQLProductSet()
        {
            super("pervasive.psql");
        }
        /* (non-Javadoc)
         * @see com.altevio.core.facets.FacetSet#loadChildren()
         */
        protected void loadChildren()
        {
            // Children are inserted in this order: client set, service set, then server manager.
            insert(new ClientSet());
            // If building or sizing the service set throws CoreException, that set is skipped and
            // the server manager is still inserted.
            try
            {
                IFacetSet service = new ServiceSet();
                // An empty service set, as when no server component is found, is not inserted.
                if (service.getSize() > 0)
                {
                    insert(service);
                }
            }
            catch (CoreException e)
            {
                // the service set is left out
            }
            // The manager instance comes from the static ServerManager.getManager().
            insert(ServerManager.getManager());
        }
        /* (non-Javadoc)
         * @see com.altevio.core.facets.FacetSet#isEmpty()
         */
        public boolean isEmpty()
        {
            return false;
        }
    }

    class ClientSet extends FacetSet
    {
        ClientSet()
        {
            super("clientset");
        }

        protected void loadChildren()
        {
            // Looks the product up by ID and "9.00" and takes its client component. That component
            // is null when no install directory is found, and then nothing is inserted.
            IComponent client =
                ProductManager
                    .getProduct(ID, "9.00")
                    .getComponent(COMP_ID_CLIENT);
            if (client != null)
            {
                insert((IFacet) client.getModel());
            }
        }

    }

    class ServiceSet extends FacetSet implements IServiceSet
    {
        ServiceSet()
        {
            super("services");
        }

        protected void loadChildren() throws CoreException
        {
            // Uses the same lookup as ClientSet but takes the server component. Each of its
            // services becomes a child, and none are added when the server is not installed.
            IProduct product =
                ProductManager.getProduct(ProductProvider.ID, "9.00");
            IComponent component = product.getComponent(COMP_ID_SERVER);
            if (component != null)
            {
                IService[] services = component.getServices();
                for (int i = 0; i < services.length; i++)
                {
                    insert(services[i]);
                }
            }
        }
    }

}
