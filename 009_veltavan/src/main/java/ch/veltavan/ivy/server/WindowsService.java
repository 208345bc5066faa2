/*
 * Windows service server that wraps a new ServerLauncher and attaches a listener turning its
 * progress events into start or stop progress reports to the service. The listener only tracks the
 * direction. Progress seen before any starting or stopping event counts as start progress.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.log.Logger;
import ch.veltavan.server.win.WindowsServiceException;
import ch.veltavan.server.win.WindowsServiceServer;

/**
 * The WindowsService is the default service implementation which reports the
 * start and stop progress of the server to the windows service.
 * @ivy.ignore
 */
public class WindowsService extends WindowsServiceServer
{
  private final static Logger LOGGER = Logger.getPackageLogger(WindowsServiceServer.class);
  
  /**
   * @param serviceHandle
   */
  public WindowsService(long serviceHandle)
  {
    super(serviceHandle, new ServerLauncher());
    ((ServerLauncher)getServer()).addServerListener(new WindowsServiceProgressListener());
  }
  
  private class WindowsServiceProgressListener implements IServerListener
  {
    private boolean starting = true;

    @Override
    public void serverProgress(int amoutProgressed, String description)
    {
      try
      {
        if (starting)
        {
          // A failed report is logged as fatal and otherwise ignored, so progress reporting cannot
          // abort the server.
          reportStartProgress();
        }
        else
        {
          reportStopProgress();
        }
      }
      catch (WindowsServiceException ex)
      {
        LOGGER.fatal("Cannot report windows service progress", ex);
      }
    }
    
    @Override
    public void serverStarting(int amountToStart)
    {
      starting = true;
    }

    @Override
    public void serverStopping(int amountToStop)
    {
      starting = false;
    }
  }
}
