package com.altevio.psql.utilities.ui.config.services;

import com.altevio.core.products.IService;
import com.altevio.psql.utilities.ui.Messages;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;

/**
 * Shows whether an engine service runs, after its label.
 */
public class ServicesDecorator extends LabelProvider implements ILightweightLabelDecorator
{
	/** the decorator the workbench made */
	private static ServicesDecorator instance;

	public ServicesDecorator()
	{
		instance = this;
	}

	public void decorate(Object element, IDecoration decoration)
	{
		IService service = (IService) element;
		if (service.isServiceRunning())
			decoration.addSuffix(" " + Messages.SERVICES_DECORATION_RUNNING.get());
		else if (service.isServiceStopped())
			decoration.addSuffix(" " + Messages.SERVICES_DECORATION_STOPPED.get());
	}

	/**
	 * Has the services decorated again, after they were started or stopped.
	 */
	public static void fireServicesChanged()
	{
		if (instance != null)
			instance.fireLabelProviderChanged(new LabelProviderChangedEvent(instance));
	}
}
