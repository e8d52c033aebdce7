/*
 * Publishes one product with server, client and workgroup components, plus the facet tree under
 * it. Component directories are read from registry keys chosen in the static initializer by
 * operating system, falling back to the 64-bit view. A component counts as installed only when its
 * install directory reads non-null, and getComponent and getComponents both rely on that test,
 * reading the registry on each call. The tree runs from PSQLRoot to PSQLProductSet and then to the
 * client set, the optional service set and the server manager. The inner sets fetch the product
 * through ProductManager and draw models and services from its installed components.
 * productSetName is read when the product set is constructed, so setBtrieve takes effect only on
 * sets built after it runs.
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
import com.altevio.core.util.OSUtils;
import com.altevio.psql.utilities.core.IServiceDecorator;
import com.altevio.psql.utilities.core.IServiceSet;
import com.altevio.psql.utilities.core.Messages;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class ProductProvider
implements IProductProvider {
	public static final String ID = "com.altevio.psql";
	public static final String VERSION_9_0_0 = "9.0.0";
	public static final String COMP_ID_SERVER = "server";
	public static final String COMP_ID_CLIENT = "client";
	public static final String COMP_ID_WORKGROUP = "workgroup";
	/**
	 * Not final: the static block below replaces all three with paths chosen by operating system.
	 */
	public static String REGKEY_WKGRP = "invalid_key";
	public static String REGKEY_CLIENT = "invalid_key";
	public static String REGKEY_SVR = "invalid_key";
	/**
	 * The name of the product set below the root; setBtrieve() switches it.
	 */
	private static String productSetName = "pervasive.psql";

	static {
		if (OSUtils.isWindows()) {
			REGKEY_WKGRP = "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL Workgroup\\InstallInfo";
			REGKEY_CLIENT = "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL Client\\InstallInfo";
			REGKEY_SVR = "SOFTWARE\\Pervasive Software\\Products\\Pervasive.SQL NT Server\\InstallInfo";
			
		}
		else {
			REGKEY_WKGRP = "Workgroup does not exist on linux";
			REGKEY_CLIENT = "SOFTWARE\\Pervasive Software\\Products\\PSQL Client\\InstallInfo";
			REGKEY_SVR = "SOFTWARE\\Pervasive Software\\Products\\PSQL Server\\InstallInfo";
		}
	}
	
	
	/**
	 * The Btrieve-only variant names the product set "pervasive.btrieve". Call it before the
	 * product's tree is first used.
	 */
	public static void setBtrieve() {
		productSetName = "pervasive.btrieve";
	}

	/**
	 * Each call builds a new product, with its own component objects and facet root.
	 */
	public synchronized IProduct[] getInstalledProducts() {
		return new IProduct[] {new PSQLProduct()};
	}
	
	/*
	 * Reads a registry value, falling back to the 64-bit view when the
	 * default lookup fails.
	 */
	private static String getDirectory32_64(String regkey, String name) {
		String dir = null;
		try
		{
			dir = new RegistryKey(HKeyEnum.HKEY_CONFIG, regkey).getValueString(name);
		}
		catch (Exception e)
		{
			try
			{
				dir = new RegistryKey(HKeyEnum.HKEY_CONFIG_64, regkey).getValueString(name);
			}
			catch (Exception e1)
			{
			}
		}
		return dir;
	}

	private class PSQLProduct
	implements IProduct {
		private static final String INSTALL_DIR = "InstallDir";
		private static final String DATA_DIR = "InstallData";
		private IComponent[] components;
		private PSQLRoot psqlRoot;

		private PSQLProduct() {
			psqlRoot = new PSQLRoot();
			// Order is server, client, workgroup, which is the order getComponent scans.
			this.components = new IComponent[] {
				new IComponent() {
					// Built once per server component and returned directly. The client and
					// workgroup components build a new array on each getServices call.
					private IService[] services = new IService[] {
							new Service("relational", Messages.LBL_REL_SERVICE.get(),
									"Pervasive.SQL (relational)"),
							new Service("transactional", Messages.LBL_TRANS_SERVICE.get(), 
									"Pervasive.SQL (transactional)")
					};

					public String getName() {
						return "Server Engine";
					}

					public String getId() {
						return ProductProvider.COMP_ID_SERVER;
					}

					// Linear match on service id; an unknown type gives null.
					public IService getService(String type) {
						for (int i = 0; i < this.services.length; i++) {
							if (this.services[i].getId().equals(type))
								return this.services[i];
						}
						return null;
					}

					public IService[] getServices() {
						return this.services;
					}

					public String getInstallDirectory() {
						return ProductProvider.getDirectory32_64(REGKEY_SVR, PSQLProduct.INSTALL_DIR);
					}

					public String getDataDirectory() {
						return ProductProvider.getDirectory32_64(REGKEY_SVR, PSQLProduct.DATA_DIR);
					}

					public Object getModel() {
						return null;
					}
				},
				new ComponentAdapter() {
					public String getName() {
						return "Client";
					}

					public String getId() {
						return ProductProvider.COMP_ID_CLIENT;
					}

					public IService[] getServices() {
						return new IService[] {
								 new Service("client", Messages.LBL_CLNT_SERVICE.get(),
										"psqlCE")

						};
					}

					public String getInstallDirectory() {
						String dir = null;
						// fall back to the server, then the workgroup install
						dir = ProductProvider.getDirectory32_64(REGKEY_CLIENT, PSQLProduct.INSTALL_DIR);
						if (dir == null){
							dir = ProductProvider.getDirectory32_64(REGKEY_SVR, PSQLProduct.INSTALL_DIR);
							if (dir == null)
								dir = ProductProvider.getDirectory32_64(REGKEY_WKGRP, PSQLProduct.INSTALL_DIR);
						}
						return dir;
					}
					
					public String getDataDirectory() {
						String dir = null;
						// fall back to the server, then the workgroup install
						dir = ProductProvider.getDirectory32_64(REGKEY_CLIENT, PSQLProduct.DATA_DIR);
						if (dir == null){
							dir = ProductProvider.getDirectory32_64(REGKEY_SVR, PSQLProduct.DATA_DIR);
							if (dir == null)
								dir = ProductProvider.getDirectory32_64(REGKEY_WKGRP, PSQLProduct.DATA_DIR);
						}
						return dir;
					}

					public Object getModel() {
						// A new LocalClient on every call, so ClientSet inserts a fresh model each
						// time it loads.
						return new LocalClient();
					}
					
				},
				new ComponentAdapter() {
					public String getName() {
						return "Workgroup Engine";
					}

					public String getId() {
						return ProductProvider.COMP_ID_WORKGROUP;
					}

					public IService[] getServices() {
						return new IService[] { 
								new Service("workgroup", Messages.LBL_WGE_SERVICE.get(),
								"psqlWGE")};
					}

					public String getInstallDirectory() {
						return ProductProvider.getDirectory32_64(REGKEY_WKGRP, PSQLProduct.INSTALL_DIR);
					}
					
					public String getDataDirectory() {
						return ProductProvider.getDirectory32_64(REGKEY_WKGRP, PSQLProduct.DATA_DIR);
					}
					
					public Object getModel() {
						return new LocalClient();
					}
				}
			};
		}

		/**
		 * A component whose id matches but whose install directory reads null is treated as
		 * absent, so the result is null.
		 */
		public IComponent getComponent(String id) {
			for (int i = 0; i < this.components.length; i++) {
				if ((this.components[i].getId().equals(id)) &&
						(this.components[i].getInstallDirectory() != null)) {
					return this.components[i];
				}
			}
			return null;
		}

		public IComponent[] getComponents() {
			// A HashSet, so the order of the returned components is not fixed.
			Set set = new HashSet();
			for (int i = 0; i < this.components.length; i++) {
				if (this.components[i].getInstallDirectory() != null) {
					set.add(this.components[i]);
				}
			}
			return (IComponent[]) set.toArray(new IComponent[set.size()]);
		}

		public String getName() {
			return "Pervasive PSQL";
		}

		public String getId() {
			return ProductProvider.ID;
		}

		public String getVersion() {
			return ProductProvider.VERSION_9_0_0;
		}

		public IFacetRoot getFacetRoot() {
			// The same root object is returned for the life of this product instance.
			return psqlRoot;
		}
	}

	class PSQLProductSet
	extends FacetSet {
		PSQLProductSet() {
			super(productSetName);
		}
		/**
		 * Children go in as the client set, then the service set, then the server manager.
		 */
		protected void loadChildren() {
			insert(new ClientSet());
			// The service set is added only when it holds services. A CoreException leaves it
			// out, while the client set and server manager still load.
			try {
				IFacetSet set = new ServiceSet();
				if (set.getSize() > 0) {
					insert(set);
				}
			} catch (CoreException ex) {
				// nothing to do
			}
			insert(ServerManager.getManager());
		}

		/**
		 * Always reports non-empty, whatever children load.
		 */
		public boolean isEmpty() {
			return false;
		}
	}

	class ClientSet
	extends FacetSet {
		ClientSet() {
			super("clientset");
		}
		protected void loadChildren() {
			// getComponent returns null when no client install directory is found, and then the
			// set stays empty; the model is cast to IFacet on insert.
			IComponent client = ProductManager.getProduct(
					ProductProvider.ID, "9.00").getComponent(
							ProductProvider.COMP_ID_CLIENT);
			if (client != null)
				insert((IFacet) client.getModel());
		}
	}

	class ServiceSet
	extends FacetSet
	implements IServiceSet {
		/**
		 * Set from outside; while null, refreshChildren does nothing.
		 */
		private IServiceDecorator decorator;
		ServiceSet() {
			super("services");
		}

		public void setServiceDecorator(IServiceDecorator decorator) {
			this.decorator = decorator;
		}

		protected void refreshChildren() throws CoreException {
			if (this.decorator != null) {
				this.decorator.refreshServices();
			}
		}

		/**
		 * All server services are added. For the workgroup and client components, only the first
		 * service is considered, and only when it has a startup policy. A CoreException from here
		 * makes PSQLProductSet leave the whole set out.
		 */
		protected void loadChildren() throws CoreException {
			IProduct product = ProductManager.getProduct(ProductProvider.ID, "9.00");

			IComponent component = product.getComponent(ProductProvider.COMP_ID_SERVER);
			if (component != null) {
				IService[] services = component.getServices();
				for (int i = 0; i < services.length; i++) {
					insert(services[i]);
				}
			}

			component = product.getComponent(ProductProvider.COMP_ID_WORKGROUP);
			if (component != null) {
				IService[] services = component.getServices();
				// Only index 0 is checked; this component's getServices returns a single service.
				for (int i = 0; i < 1; i++) {
					if (services[i].getStartupPolicy() != null) {
						insert(services[i]);
					}
				}
			}

			component = product.getComponent(ProductProvider.COMP_ID_CLIENT);
			if (component != null) {
				IService[] services = component.getServices();
				// Same single-service check as for the workgroup component.
				for (int i = 0; i < 1; i++) {
					if (services[i].getStartupPolicy() != null) {
						insert(services[i]);
					}
				}
			}
		}
	}

	class PSQLRoot
	extends FacetRoot {
		PSQLRoot() {
			// Fixed id of the root, which reports non-empty and holds only the product set.
			super("pervasive.psql.invisible");
		}

		protected void loadChildren() {
			insert(new PSQLProductSet());
		}

		public boolean isEmpty() {
			return false;
		}
	}
}
