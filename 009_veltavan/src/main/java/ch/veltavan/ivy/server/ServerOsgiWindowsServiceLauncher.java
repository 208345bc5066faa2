package ch.veltavan.ivy.server;

import ch.veltavan.ivy.boot.osgi.win.WindowsServiceLauncher;

/**
 * For internal use, logic to start ivy as windows service.
 */
public class ServerOsgiWindowsServiceLauncher extends ServerLauncher
{
  private final Object lock = new Object();

  /**
   * Starts the server as OSGI process (equinox).
   * @throws Exception
   */
  @Override
  public void start() throws Exception
  {
    redirectConsoleToFile();
    super.start();
    // wait until the service is stopped, than dispose server.
    synchronized (lock)
    {
      // The loop guards against spurious wakeups. A notify from sendShutdownEvent ends the wait
      // only once the service state has changed.
      while (WindowsServiceLauncher.getInstance().getStatus().getCurrentState() == 4)
      {
        lock.wait();
      }
    }
    stop();
  }

  @Override
  public void sendShutdownEvent()
  {
    synchronized (lock)
    {
      lock.notifyAll();
    }
  }
}
