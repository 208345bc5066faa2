/*
 * Equinox application entry that sets server mode, runs the command-line launcher with the
 * context's application.args, and on success blocks until the platform calls stop.
 */
package ch.veltavan.ivy.server.configuration.ui;

import ch.veltavan.ivy.Advisor;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class ServerConfigurationUiApplication implements IApplication
{
  private final Object waitForExit = new Object();
  private boolean stopped = false;
  
  @Override
  public Object start(IApplicationContext context) throws Exception
  {
    Advisor.getAdvisor().setServer(true);
    Advisor.getAdvisor().setDeveloperMode(false);
    
    Thread.currentThread().setContextClassLoader(ServerConfigurationUiApplication.class.getClassLoader());
    
    String[] args = getApplicationArgs(context);
    int result = ServerConfigurationUILauncher.start(args);
    
    if (result == 0)
    {
      waitForExit();
    }
    return result;
  }

  private void waitForExit() throws InterruptedException
  {
    synchronized(waitForExit)
    {
      // The loop rechecks stopped after each wake-up, and stop sets it under the same lock, so
      // neither a stop before waiting nor a spurious wake-up is missed.
      while (!stopped)
      {
        waitForExit.wait();
      }
    }
  }
  
  private static String[] getApplicationArgs(IApplicationContext context)
  {
    return (String[]) context.getArguments().get("application.args");
  }

  @Override
  public void stop()
  {
    synchronized(waitForExit)
    {
      stopped = true;
      waitForExit.notifyAll();
    }
  }
}
