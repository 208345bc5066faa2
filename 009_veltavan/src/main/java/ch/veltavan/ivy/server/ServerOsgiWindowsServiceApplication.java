/*
 * Runs the engine as a Windows service under Equinox. start registers this object as the service
 * stopper, starts a ServerOsgiWindowsServiceLauncher and returns EXIT_OK once that start returns.
 * stop only sends the shutdown event, which wakes the launcher's wait. A nested listener turns
 * server lifecycle events into the service's start-progress, stop-progress, running and stopped
 * reports.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.ivy.boot.osgi.win.WindowsServiceException;
import ch.veltavan.ivy.boot.osgi.win.WindowsServiceLauncher;
import ch.veltavan.ivy.boot.osgi.win.WindowsServiceStopper;
import ch.veltavan.log.Logger;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Logic to start ivy with windows service.
 */
public class ServerOsgiWindowsServiceApplication implements IApplication, WindowsServiceStopper
{

  private static final Logger LOGGER = Logger.getLogger(ServerOsgiWindowsServiceApplication.class);
  private final ServerOsgiWindowsServiceLauncher osgiServer = new ServerOsgiWindowsServiceLauncher();

  public ServerOsgiWindowsServiceApplication()
  {
    // Added in the constructor so it is already in the list when startInternal copies listeners
    // onto the server.
    osgiServer.addServerListener(new WindowsServiceProgressListener());
  }

  @Override
  public Object start(IApplicationContext appContext) throws Exception
  {
    try
    {
      // Registered before the server starts, so the service launcher already holds the stopper
      // while startup runs.
      WindowsServiceLauncher.getInstance().setWindowsServiceStopper(this);
      osgiServer.start();
      return IApplication.EXIT_OK;
    }
    catch (Exception ex)
    {
      LOGGER.error("Error while starting ServerOsgiWindowsServiceApplication", ex);
      throw ex;
    }
  }

  @Override
  public void stop()
  {
    // Unlike ServerOsgiApplication.stop, this does not wait for shutdown; it only notifies the
    // lock that the launcher's start is waiting on.
    osgiServer.sendShutdownEvent();
  }

  private static class WindowsServiceProgressListener implements IServerListener
  {
    /**
     * Decides whether generic progress counts as start or stop progress; serverStarting sets it
     * and serverStopping clears it.
     */
    private boolean starting = true;

    @Override
    public void serverProgress(int amoutProgressed, String description)
    {
      try
      {
        if (starting)
        {
          WindowsServiceLauncher.getInstance().reportStartProgress();
        }
        else
        {
          WindowsServiceLauncher.getInstance().reportStopProgress();
        }
      }
      catch (WindowsServiceException ex)
      {
        // Report failures are logged as fatal and swallowed, so a failing service report does not
        // interrupt the server's start or stop.
        handleWindowsServiceException(ex);
      }
    }

    @Override
    public void serverStarted()
    {
      try
      {
        WindowsServiceLauncher.getInstance().reportRunning();
      }
      catch (WindowsServiceException ex)
      {
        handleWindowsServiceException(ex);
      }
    }

    @Override
    public void serverStarting(int amountToStart)
    {
      starting = true;
      try
      {
        WindowsServiceLauncher.getInstance().reportStartProgress();
      }
      catch (WindowsServiceException ex)
      {
        handleWindowsServiceException(ex);
      }
    }

    @Override
    public void serverStopped()
    {
      try
      {
        WindowsServiceLauncher.getInstance().reportStop();
      }
      catch (WindowsServiceException ex)
      {
        handleWindowsServiceException(ex);
      }
    }

    @Override
    public void serverStopping(int amountToStop)
    {
      starting = false;
      try
      {
        WindowsServiceLauncher.getInstance().reportStopProgress();
      }
      catch (WindowsServiceException ex)
      {
        handleWindowsServiceException(ex);
      }
    }

    private void handleWindowsServiceException(WindowsServiceException ex)
    {
      LOGGER.fatal("Cannot report windows service progress", ex);
    }
  }

}
