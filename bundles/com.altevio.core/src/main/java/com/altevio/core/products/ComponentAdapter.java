package com.altevio.core.products;

/**
 * A component without services, model or data directory; subclasses give what they have.
 */
public abstract class ComponentAdapter implements IComponent
{
	public IService getService(String id)
	{
		IService[] services = getServices();
		for (int i = 0; i < services.length; i++)
		{
			if (services[i].getId().equals(id))
				return services[i];
		}
		return null;
	}

	public IService[] getServices()
	{
		return new IService[0];
	}

	public String getDataDirectory()
	{
		return null;
	}

	public Object getModel()
	{
		return null;
	}
}
