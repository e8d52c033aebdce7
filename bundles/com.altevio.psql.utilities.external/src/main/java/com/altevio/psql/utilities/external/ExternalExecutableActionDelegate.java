package com.altevio.psql.utilities.external;

import com.altevio.core.os.ExtOSUtils;
import com.altevio.core.util.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

public class ExternalExecutableActionDelegate extends Action
{
	private String [] params;
	/**
	 * The pulldown compares actions against this shared instance by identity and draws a separator
	 * line for it instead of a menu item.
	 */
	public static final ExternalExecutableActionDelegate SEPARATOR = new ExternalExecutableActionDelegate((String [])null);	
	
	public ExternalExecutableActionDelegate( final String [] params )
	{
		super();
		this.params = params;
	}
	
	public ExternalExecutableActionDelegate( final String label, final String location)
	{
		super(label);
		this.params = new String[] { location };
	}
	
	public ExternalExecutableActionDelegate( final String label, final String location,
			ImageDescriptor loadImageDescriptor )
	{
		super(label, loadImageDescriptor);
		this.params = new String[] { location };
	}
	      							
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		// params[0], the executable path, is launched with the blank-separated parameters of
		// params[1], if there is one.
		// Wow64 redirection is turned off only for the ODBC administrator, so a system32 path
		// reaches the native tool instead of being redirected.
		boolean x64WRFRedirectionDisabled = this.params[0].contains("odbcad32.exe");
		
		// Disable Wow64 file system redirection while launching odbcad32.exe
		if(x64WRFRedirectionDisabled)			
			ExtOSUtils.disableWow64FsRedirection();		
		String args = this.params.length > 1 ? this.params[1] : "";
		try
		{			
			if (OSUtils.isWindows())
			{
				// On Windows the path is quoted and passed through cmd, so a path containing
				// spaces stays one argument; the parameters follow it.
				Runtime.getRuntime().exec("cmd /c \"" + this.params[0] + "\" " + args);	
			}
			else
			{
				List<String> command = new ArrayList<String>(Arrays.asList(this.params[0]));
				for (StringTokenizer tokens = new StringTokenizer(args); tokens.hasMoreTokens();)
					command.add(tokens.nextToken());
				Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
			}
		}
		catch ( Exception ex )
		{
			MessageDialog.openError(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Messages.TOOLS_ERR_EXECUTING_TITLE.get(),
				Messages.TOOLS_ERR_EXECUTING_1.get() + "\n\t" + 
				this.params[0] + "\n" + Messages.TOOLS_ERR_EXECUTING_2.get()
			);
		}
		finally
		{
			// Revert Wow64 disablement if specifically needed
			if(x64WRFRedirectionDisabled)
				ExtOSUtils.revertWow64FsRedirection();
		}
	}   
	
	
}
