package com.altevio.core.products;

/**
 * An installable part of a product (server engine, client...). Its install directory is null when
 * it is not installed.
 */
public interface IComponent
{
	public String getId();

	public String getName();

	public IService getService(String id);

	public IService[] getServices();

	public String getInstallDirectory();

	public String getDataDirectory();

	/**
	 * The model object of the component, or null if it has none.
	 */
	public Object getModel();
}
