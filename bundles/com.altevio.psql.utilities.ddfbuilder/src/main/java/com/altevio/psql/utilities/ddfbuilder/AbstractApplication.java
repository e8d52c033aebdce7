/*
 * Start-up gates that an Eclipse application subclass runs before it creates its workbench.
 * checkJREVersion compares the java.version system property with the minimum held in the static
 * fields. checkInstanceLocation makes sure an instance location is set. When none has been chosen,
 * a folder named workspace is tried first under the install location and then under user.home; a
 * missing candidate is created, and an existing one is accepted only if it is writable. Either
 * check that fails shows an error dialog parented to the given shell and returns false, leaving
 * the caller to end start-up.
 */
package com.altevio.psql.utilities.ddfbuilder;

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
 * Common start-up checks (JRE version and workspace location) for the
 * applications.
 */
public abstract class AbstractApplication implements IApplication
{
    /**
     * The version is compared field by field: a higher major passes outright, an equal major moves
     * on to the minor, and an equal minor moves on to the service number.
     */
    private static int MIN_JRE_VERSION_MAJOR = 1; // any higher major will run.
    private static int MIN_JRE_VERSION_MINOR = 5; // must be 5 or higher to run.
    private static int MIN_JRE_VERSION_SERVICE = 0;

    protected boolean checkInstanceLocation(Shell shell)
    {
        // Assume we are in the workbench (otherwise we wouldn't have gotten this far)
        Location instanceLoc = Platform.getInstanceLocation();
        if (instanceLoc == null)
        {
            showWorkspaceError(shell);
            return false;
        }

        // A location that is already set is kept as it is; only an unset one gets a default here.
        if (instanceLoc.isSet())
            return true;

        // The installation folder is tried before the user's home; null from both means no
        // writable folder could be found or made.
        URL url = tryInstallationDirectory(shell);
        if (url == null)
            url = tryUserDirectory(shell);
        if (url == null)
        {
            showWorkspaceError(shell);
            return false;
        }

        // The false argument leaves the location unlocked.
        instanceLoc.setURL(url, false);

        return true;
    }

    protected URL tryInstallationDirectory(Shell shell)
    {
        try
        {
            // Resolving the relative name against the install URL names a workspace entry inside
            // the install folder.
            URL url = new URL(Platform.getInstallLocation().getURL(),
                    "workspace"); //$NON-NLS-1$
            File f = new File(url.getFile());

            // mkdir creates only the last folder level; if that fails, or an existing folder is
            // not writable, the method falls through to null.
            if (!f.exists())
            {
                if (f.mkdir())
                    return url;
            }
            else if (f.canWrite())
                return url;
        }
        catch (MalformedURLException e)
        {
        }
        return null;
    }

    protected URL tryUserDirectory(Shell shell)
    {
        String userHome = System.getProperty("user.home"); //$NON-NLS-1$
        // A missing or empty user.home skips the attempt and returns null.
        if (userHome != null && userHome.length() != 0)
        {
            try
            {
                // A trailing slash is added so that the next resolution appends under the home
                // folder: user.home /home/user gives file:/home/user/ and then
                // file:/home/user/workspace.
                URL url = new URL("file", null, userHome.endsWith("/") ? userHome : userHome + "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                url = new URL(url, "workspace"); //$NON-NLS-1$
                File f = new File(url.getFile());

                if (!f.exists())
                {
                    if (f.mkdir())
                        return url;
                }
                else if (f.canWrite())
                    return url;
            }
            catch (MalformedURLException e)
            {
            }
        }
        return null;
    }

    private void showWorkspaceError(Shell shell)
    {
        MessageDialog.openError(shell,
                com.altevio.ui.Messages.WORKSPACE_REQUIRED_TITLE.get(),
                com.altevio.ui.Messages.WORKSPACE_REQUIRED_MSG.get());
    }

    /**
     * Returns true when the runtime is new enough or when the check throws. Returns false only
     * after the user has seen the incompatibility dialog.
     */
    protected boolean checkJREVersion(Shell shell)
    {
        // Must be at least this jre version, or above, else show error
        // message and quit.
        try
        {
            if (isJRECompatible())
                return true;

            MessageDialog.openError(shell,
                    com.altevio.ui.Messages.INCOMPATIBLE_JRE_TITLE.get(),
                    com.altevio.ui.Messages.INCOMPATIBLE_JRE_MSG.get());
            return false;
        }
        catch (Exception e) // Allow continuation.
        {            
        }
        return true;
    }

    protected boolean isJRECompatible()
    {        
        try
        {
            // Splitting on dot, underscore and space turns 1.5.0_11 into 1, 5, 0, 11, and only the
            // first three are read. 1.4.2 fails on minor 4 < 5, 1.6.0 passes on minor 6, and
            // 11.0.2 passes on major 11 > 1.
            StringTokenizer stName = new StringTokenizer(System.getProperty("java.version"), "._ "); // e.g. 1.5.0_11
            // Expect major, minor, (service)
            if (stName.hasMoreTokens())
            {
                int major = Integer.parseInt(stName.nextToken());
                if (major == MIN_JRE_VERSION_MAJOR)
                {
                    if (stName.hasMoreTokens())
                    {
                        int minor = Integer.parseInt(stName.nextToken());
                        if (minor == MIN_JRE_VERSION_MINOR)
                        {
                            if (stName.hasMoreTokens())
                            {
                                int service = Integer.parseInt(stName.nextToken());
                                return (service >= MIN_JRE_VERSION_SERVICE);
                            }                            
                            return true;
                        }
                        else if (minor > MIN_JRE_VERSION_MINOR)
                            return true;
                        return false;
                    }
                    // A version with a major number equal to the minimum and no minor token is
                    // accepted.
                    return true;
                }
                else if (major > MIN_JRE_VERSION_MAJOR)
                    return true;
                return false;
            }
        }
        catch (Exception ex)
        {
        } // Allow continuation.

        // Reached when the property yields no tokens or when any exception was thrown, such as a
        // non-numeric token; both count as compatible.
        return true;
    }
}
