/*
 * Runs an Equinox OSGi application as a Windows service through a single shared instance. The
 * constructor registers that instance. main reports start progress and then starts Equinox on its
 * own thread, so main returns without waiting. control handles stop and shutdown by reporting
 * stop-pending and calling the registered WindowsServiceStopper. Every report method edits the
 * same status object that getStatus returns and republishes it through setStatus.
 */
package ch.veltavan.ivy.boot.osgi.win;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.launcher.Main;

public class WindowsServiceLauncher extends WindowsService
{
  private static final String OSGI_APPLICATION_ENGINE_WIN_SERVICE_ID = "ch.veltavan.ivy.server.exec.engine.service";
  /**
   * Set by the first constructor call; later constructions throw.
   */
  private static WindowsServiceLauncher instance;
  /**
   * Set once through setWindowsServiceStopper; control calls it on stop or shutdown.
   */
  private WindowsServiceStopper windowsServiceStopper;
  
  public WindowsServiceLauncher(long serviceHandle)
  {
    super(serviceHandle);
    setInstance(this);
  }

  /**
   * Throws if any instance is already registered. Because this runs after the superclass
   * constructor, a second construction fails only at this point.
   */
  private static void setInstance(WindowsServiceLauncher instance)
  {
    if (WindowsServiceLauncher.instance != null)
    {
      throw new IllegalStateException("WindowsServiceLauncher already exists. WindowsServiceLauncher can be only created once.");
    }
    WindowsServiceLauncher.instance = instance;
  }

  public static WindowsServiceLauncher getInstance()
  {
    if (instance == null)
    {
      throw new IllegalStateException("WindowsServiceLauncher does not exist. Constructor must be first called by windows system.");
    }
    return instance;
  }

  /**
   * Synchronized, so concurrent control requests are handled one at a time. Any
   * WindowsServiceException is printed and then rethrown to the caller.
   */
  public synchronized void control(int control)
    throws WindowsServiceException
  {
    try
    {
      WindowsServiceStatus status = getStatus();
      switch (control) {
      // Codes 1 and 5 are SERVICE_CONTROL_STOP and SERVICE_CONTROL_SHUTDOWN.
      case 1:
      case 5:
        status.setCurrentState(WindowsServiceStatus.SERVICE_STOP_PENDING);
        // Zero accepted controls stops further stop or shutdown requests while the stop is
        // pending.
        status.setControlsAccepted(0);
        status.setCheckPoint(0);
        status.setWaitHint(5000);
        status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
        // Published before stop() runs, so the stop-pending state is reported first.
        setStatus(status);
        windowsServiceStopper.stop();
        return;
      }
      // Any other code, for example 4 (interrogate), re-sends the current status unchanged.
      setStatus(status);
    }
    catch (WindowsServiceException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  public void main(String[] args)
    throws WindowsServiceException
  {
    // The first call raises the checkpoint from the initial 100 to 101.
    reportStartProgress();
    WindowsServiceMainThread windowsServiceMainThread = new WindowsServiceMainThread();
    windowsServiceMainThread.start();
  }

  public void reportStartProgress()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(WindowsServiceStatus.SERVICE_START_PENDING);
    status.setCheckPoint(status.getCheckPoint() + 1);
    status.setWaitHint(5000);
    status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
    setStatus(status);
  }

  /**
   * State 3 is SERVICE_STOP_PENDING. Each call raises the checkpoint by one.
   */
  public void reportStopProgress()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(3);
    status.setCheckPoint(status.getCheckPoint() + 1);
    status.setWaitHint(5000);
    status.setWin32ExitCode(0);
    setStatus(status);
  }

  /**
   * State 4 is SERVICE_RUNNING. It resets checkpoint and wait hint to 0 and accepts shutdown|stop
   * (4|1 = 5).
   */
  public void reportRunning()
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(4);
    status.setCheckPoint(0);
    status.setWaitHint(0);
    status.setWin32ExitCode(WindowsServiceStatus.NO_ERROR);
    status.setControlsAccepted(WindowsServiceStatus.SERVICE_ACCEPT_SHUTDOWN | WindowsServiceStatus.SERVICE_ACCEPT_STOP);
    setStatus(status);
  }

  /**
   * State 1 is SERVICE_STOPPED. Both exit codes come from the caller.
   */
  public void reportStop(int win32ExitCode, int serviceSpecificExitCode)
    throws WindowsServiceException
  {
    WindowsServiceStatus status = getStatus();
    status.setCurrentState(1);
    status.setCheckPoint(0);
    status.setWaitHint(0);
    status.setWin32ExitCode(win32ExitCode);
    status.setServiceSpecificExitCode(serviceSpecificExitCode);
    setStatus(status);
  }

  public void reportStop()
    throws WindowsServiceException
  {
    reportStop(WindowsServiceStatus.NO_ERROR, WindowsServiceStatus.NO_ERROR);
  }

  private class WindowsServiceMainThread extends Thread
  {
    public WindowsServiceMainThread()
    {
      super("Windows Service Main Thread");
    }

    public void run()
    {
      try
      {
        runService();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        // The exception is wrapped unchecked because run() cannot throw checked exceptions. The
        // thread then ends with it.
        throw new IllegalStateException("Unexpected error occured in Windows Service Main Thread", ex);
      }
    }
  }

  public void runService()
    throws Exception
  {
    try
    {
      String[] serviceArgs = createOsgiApplicationArgumentsForWindowsServiceEngine();
      Main.main(serviceArgs);
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();
      // Reports stopped with the service-specific code 24, then rethrows.
      reportStop(WindowsServiceStatus.ERROR_SERVICE_SPECIFIC_ERROR, EXCEPTION_IN_JAVA_WINDOWS_SERVICE);
      throw ex;
    }
  }

  /**
   * Produces {"-application", OSGI_APPLICATION_ENGINE_WIN_SERVICE_ID}.
   */
  private String[] createOsgiApplicationArgumentsForWindowsServiceEngine() {
    List<String> osgiArguments = new ArrayList<String>();
    osgiArguments.add("-application");
    osgiArguments.add(OSGI_APPLICATION_ENGINE_WIN_SERVICE_ID);
    return osgiArguments.toArray(new String[osgiArguments.size()]);
  }

  /**
   * Set-once: a second call throws, even when it passes the same stopper.
   */
  public void setWindowsServiceStopper(WindowsServiceStopper windowsServiceStopper)  {
    if(this.windowsServiceStopper != null) {
      throw new IllegalStateException("WindowsServiceStopper already exists. WindowsServiceStopper can be set once.");
    }
    this.windowsServiceStopper = windowsServiceStopper;
  }
}
