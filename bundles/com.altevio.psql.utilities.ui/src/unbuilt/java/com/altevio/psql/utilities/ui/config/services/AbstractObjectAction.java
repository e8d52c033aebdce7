package com.altevio.psql.utilities.ui.config.services;

import com.altevio.core.products.IService;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public abstract class AbstractObjectAction implements IObjectActionDelegate
{
    protected IWorkbenchPart targetPart = null;
    /**
     * Number of 500 ms polls made while waiting for a start or stop.
     */
    private static final int MAX_RETRY = 20;

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        this.targetPart = targetPart;
    }

    public void setStatusText(String text)
    {
        if (targetPart == null)
            return;

        IWorkbenchPartSite site = targetPart.getSite();
        // Status text appears only for parts in a view site; others are ignored.
        if (site instanceof IViewSite)
        {
            ((IViewSite)site).getActionBars().getStatusLineManager().setErrorMessage(null);
            ((IViewSite)site).getActionBars().getStatusLineManager().setMessage(text);
        }
    }

    public void setErrorStatusText(String text)
    {
        if (targetPart == null)
            return;

        IWorkbenchPartSite site = targetPart.getSite();
        if (site instanceof IViewSite)
        {
            ((IViewSite)site).getActionBars().getStatusLineManager().setMessage(null);
            ((IViewSite)site).getActionBars().getStatusLineManager().setErrorMessage(text);
        }
    }

    /**
     * Method startService - Starts the input service if it is stopped and
     * waits for it to come up.
     * @param service   The service to start.
     * @return true     if the service is running afterwards.
     */
    protected boolean startService(IService service)
    {
        // A service that is neither stopped nor running is not started; this returns false.
        if (!service.isServiceStopped())  {
            return service.isServiceRunning();
        }
        if (!service.startService()) {
            return false;
        }
        int count = 0;
        // Polls every 500 ms until running or MAX_RETRY polls, so the wait is at most about 10
        // seconds (20 x 500 ms); a timeout makes the method return false.
        do  {
            try  {
                Thread.sleep(500);
            }
            catch (InterruptedException e)  {
                // ignore
            }
            count++;
        } while ( !service.isServiceRunning() && (count < MAX_RETRY) );

        return service.isServiceRunning();
    }

    /**
     * Method stopService - Stops the input service if it is running and
     * waits for it to go down.
     * @param service   The service to stop.
     * @return true     if the service is stopped afterwards.
     */
    protected boolean stopService(IService service)
    {
        if (!service.isServiceRunning())  {
            return service.isServiceStopped();
        }
        if (!service.stopService()) {
            return false;
        }
        int count = 0;
        do  {
            try  {
                Thread.sleep(500);
            }
            catch (InterruptedException e)  {
                // ignore
            }
            count++;
        } while ( !service.isServiceStopped() && (count < MAX_RETRY) );

        return service.isServiceStopped();
    }
}
