package com.altevio.psql.utilities.pcclite;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Shell;

/**
 * Base for applications that must pass a JRE check and have a workspace before the workbench is
 * created.
 */
public abstract class AbstractApplication implements IApplication {
	/**
	 * The minimum JRE is 1.5.0, compared field by field as major, then minor, then service.
	 */
	private static int MIN_JRE_VERSION_MAJOR 		= 1;
	private static int MIN_JRE_VERSION_MINOR 		= 5;
	private static int MIN_JRE_VERSION_SERVICE 		= 0;

	/**
	 * Returns false only after showing the workspace error. The install directory is tried before
	 * the user's home, and an explicit -data location is never replaced.
	 */
	protected boolean checkInstanceLocation(Shell shell) {
		// -data @none was specified but an ide requires workspace
		Location instanceLoc = Platform.getInstanceLocation();
		if (instanceLoc == null) {
			showWorkspaceError(shell);
			return false;
		}
		
		// -data "/valid/path", workspace already set
		if (instanceLoc.isSet()) {
			return true;
	
		}
		// -data was not specified so write it to install dir
		URL defaultDir = tryInstallationDirectory(shell);
		if (defaultDir == null) {
			// Couldn't write to the install dir, so write it to the users home dir
			defaultDir = tryUserDirectory(shell);
		}

		if (defaultDir != null) {
			// set workspace to default location
			instanceLoc.setURL(defaultDir, false);
			return true;
		}
		// Couldn't set workspace to a default
		showWorkspaceError(shell);
		return false;
	}

	protected URL tryInstallationDirectory(Shell shell) {
		try {
			// The relative "workspace" resolves against the install URL, so file:/opt/app/ becomes
			// file:/opt/app/workspace.
			URL installDirUrl = new URL(Platform.getInstallLocation().getURL(), "workspace");
			File f = new File(installDirUrl.getFile());
			// An existing directory is used only if writable. A new one only if mkdir succeeds,
			// which needs the parent to exist already.
			if (!f.exists()) {
				if (f.mkdir())
					return installDirUrl;
			} else if (f.canWrite()){
				return installDirUrl;
			}
			return null;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	protected URL tryUserDirectory(Shell shell) {
		String userDir = System.getProperty("user.home");
		if (userDir != null && userDir.length() != 0) {
			try {
				URL userDirUrl = new URL("file", null, userDir.endsWith("/") ? userDir : userDir + "/");
				URL defaultDirUrl = new URL(userDirUrl, "workspace");
				File f = new File(defaultDirUrl.getFile());
				if (!f.exists()) {
					if (f.mkdir())
						return defaultDirUrl;
				} else if (f.canWrite()){
						return defaultDirUrl;
				}
				return null;
			} catch (MalformedURLException e) {
				return null;
			}
		}
		return null;
	}
	private void showWorkspaceError(Shell shell) {
		MessageDialog.openError(shell,
				com.altevio.ui.Messages.WORKSPACE_REQUIRED_TITLE.get(),
				com.altevio.ui.Messages.WORKSPACE_REQUIRED_MSG.get()
				);
	}

	/**
	 * Check the JRE version and generate an error message
	 * if it does not meet the minimum requirement
	 */
	protected boolean checkJREVersion(Shell shell) {
		// An error dialog is shown only when the version is known to be below the minimum.
		try {
			if (isJRECompatible())
				return true;

			MessageDialog.openError(shell,
					com.altevio.ui.Messages.INCOMPATIBLE_JRE_TITLE.get(),
					com.altevio.ui.Messages.INCOMPATIBLE_JRE_MSG.get()
					);
		} catch (Exception e) {
			// Failed to get the current JRE version
			// return true despite this and let the startup continue
			return true;
		}
		return false;
	}
	/*
	 * Check the current JRE version and compares it against the minimum 
	 * required
	 */
	protected boolean isJRECompatible() {
		try {
			// Splits on '.', '_' and space, so "1.6.0_20" gives 1, 6, 0, 20. Only the first three
			// tokens are compared, and a missing token counts as compatible. A non-numeric token
			// makes parseInt throw, which also counts as compatible.
			StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.version" ),"._ ");
			if ( tokenizer.hasMoreTokens() == false )
			{
				// There is no JRE version
				return true;
			}
			int currentMajor = Integer.parseInt(tokenizer.nextToken());
			if ( currentMajor != MIN_JRE_VERSION_MAJOR )
			{
				if ( currentMajor > MIN_JRE_VERSION_MAJOR )
				{
					return true;
				} else {
					return false;
				}
			}
			else
			{
				// check the minor version if the major versions are equal
				if ( tokenizer.hasMoreTokens() == false )
				{
					// There is no JRE minor set at all
					return true;
				}
				
				int currentMinor = Integer.parseInt(tokenizer.nextToken());
				if ( currentMinor != MIN_JRE_VERSION_MINOR )
				{
					if ( currentMinor > MIN_JRE_VERSION_MINOR )
					{
						return true;
					} else {
						return false;
					}
				}
				else
				{
					// check the service pack if the minor versions are equal
					if ( tokenizer.hasMoreTokens() == false )
					{
						// There is no JRE service pack at all
						return true;
					}
					// A service level equal to the minimum passes.
					int currentService = Integer.parseInt(tokenizer.nextToken());
					if ( currentService < MIN_JRE_VERSION_SERVICE )
						return false;
				}
			}
		}
		catch (Exception e)
		{
			// The JRE version is missing or could not be parsed
			return true;
		}
		return true;
	}
}
