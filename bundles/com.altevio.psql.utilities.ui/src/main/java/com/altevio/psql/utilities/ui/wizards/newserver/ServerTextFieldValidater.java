package com.altevio.psql.utilities.ui.wizards.newserver;

import com.altevio.psql.utilities.core.v9.ServerManager;
import com.altevio.ui.validaters.FacetSetExcludeNamesValidater;
import com.altevio.ui.validaters.validate.NotNullTextValidater;
import com.altevio.ui.widgets.TextField;

import org.eclipse.core.runtime.CoreException;

/**
 * Refuses an empty server name and the name of a server the navigator has already, without
 * regard to case.
 */
public class ServerTextFieldValidater extends FacetSetExcludeNamesValidater
{
	public ServerTextFieldValidater(TextField textField) throws CoreException
	{
		super(textField, ServerManager.getManager(), true);
		addValidater(new NotNullTextValidater());
	}
}
