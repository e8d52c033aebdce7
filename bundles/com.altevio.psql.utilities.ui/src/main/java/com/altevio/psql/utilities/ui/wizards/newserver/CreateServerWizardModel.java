/*
 * Holds the name and encoding of a server to add; both stay null until their setters are called.
 */
package com.altevio.psql.utilities.ui.wizards.newserver;

/**
 * The name and encoding of the server to add.
 */
public class CreateServerWizardModel
{
	private String serverName;
	private String serverEncoding;

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getServerEncoding()
	{
		return serverEncoding;
	}

	public void setServerEncoding(String serverEncoding)
	{
		this.serverEncoding = serverEncoding;
	}
}
