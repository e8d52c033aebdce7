package com.altevio.core.products;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Knows the installed products. They are asked once from the providers contributed to the
 * extension point com.altevio.core.products and kept, so every caller sees the same product (and
 * the same model tree).
 */
public class ProductManager
{
	public static final String EXTENSION_POINT = "com.altevio.core.products";

	private static IProduct[] products;

	/**
	 * The product of the given id and version, or null. Versions are compared by their numbers,
	 * so "9.00" finds version "9.0.0".
	 */
	public static IProduct getProduct(String id, String version)
	{
		IProduct[] all = getProducts();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getId().equals(id) && sameVersion(all[i].getVersion(), version))
				return all[i];
		}
		return null;
	}

	/**
	 * The install directory of the first installed component, ending with a separator; "" when no
	 * component is installed.
	 */
	public static String getInstallDir()
	{
		IProduct[] all = getProducts();
		for (int i = 0; i < all.length; i++)
		{
			IComponent[] components = all[i].getComponents();
			for (int j = 0; j < components.length; j++)
			{
				String dir = components[j].getInstallDirectory();
				if (dir != null && dir.length() > 0)
					return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
			}
		}
		return "";
	}

	/**
	 * Looks for a file of the product in its install directory and the bin directory below it;
	 * null when it is not there.
	 */
	public static File findFile(String name)
	{
		String dir = getInstallDir();
		if (dir.length() == 0)
			return null;
		File file = new File(dir, name);
		if (file.isFile())
			return file;
		file = new File(dir + "bin", name);
		return file.isFile() ? file : null;
	}

	private static synchronized IProduct[] getProducts()
	{
		if (products == null)
		{
			List found = new ArrayList();
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			if (registry != null)
			{
				IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXTENSION_POINT);
				for (int i = 0; i < elements.length; i++)
				{
					try
					{
						IProductProvider provider = (IProductProvider) elements[i].createExecutableExtension("class");
						IProduct[] installed = provider.getInstalledProducts();
						for (int j = 0; j < installed.length; j++)
							found.add(installed[j]);
					}
					catch (CoreException e)
					{
						ILog.of(ProductManager.class).log(e.getStatus());
					}
				}
			}
			products = (IProduct[]) found.toArray(new IProduct[found.size()]);
		}
		return products;
	}

	private static boolean sameVersion(String a, String b)
	{
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		int length = Math.max(partsA.length, partsB.length);
		try
		{
			for (int i = 0; i < length; i++)
			{
				int numberA = i < partsA.length ? Integer.parseInt(partsA[i]) : 0;
				int numberB = i < partsB.length ? Integer.parseInt(partsB[i]) : 0;
				if (numberA != numberB)
					return false;
			}
			return true;
		}
		catch (NumberFormatException e)
		{
			return a.equals(b);
		}
	}
}
