package com.altevio.core.products;

/**
 * Publishes the installed products of one product family. Providers are contributed to the
 * extension point com.altevio.core.products (element "provider", attribute "class").
 */
public interface IProductProvider
{
	public IProduct[] getInstalledProducts();
}
