/*
 * Runs the engine as an Equinox application. start blocks in ServerOsgiLauncher.start with the
 * launch arguments and then returns EXIT_RESTART or EXIT_OK. The static instance, set by the
 * constructor, lets restart and isRunning reach the running application.
 */
package ch.veltavan.ivy.server;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * OSGi Application to start ivy.
 */
public class ServerOsgiApplication implements IApplication
{
  private static ServerOsgiApplication instance = null;
  private final ServerOsgiLauncher osgiServer = new ServerOsgiLauncher();
  private boolean isRunning;
  private boolean doRestart;
	
  public ServerOsgiApplication()
  {
	instance = this;
  }

  @Override
  public Object start(IApplicationContext appContext) throws Exception
  {
    try
    {
      // The arguments come from the context's "application.args" entry, cast to a string array.
      String[] appArgs = getApplicationArgs(appContext);
      isRunning = true;
      osgiServer.start(appArgs);
      // isRunning stays true for as long as osgiServer.start has not returned.
      isRunning = false;
      if (doRestart)
      {
    	return IApplication.EXIT_RESTART;
      }
      else
      {
    	return IApplication.EXIT_OK;
      }
    }
    catch (Exception ex)
    {
      isRunning = false;
      System.err.println("Error while starting ServerOsgiApplication");
      ex.printStackTrace();
      throw ex;
    }
  }

  private static String[] getApplicationArgs(IApplicationContext appContext)
  {
    return (String[]) (appContext.getArguments().get("application.args"));
  }

  @Override
  public void stop()
  {
    osgiServer.sendShutdownEvent();
    osgiServer.waitForShutdown();
  }

  /**
   * Restart the engine
   */
  public static void restart()
  {
	// The flag is set before stop so that the returning start reports EXIT_RESTART; clearing
	// instance makes isRunning report false afterwards.
	instance.doRestart = true;
	instance.stop();
	instance=null;
  }
  
  /**
   * Is the engine running.
   * @return true if engine is running
   */
  public static boolean isRunning()
  {
	if (instance!=null && instance.isRunning)
	{
	  return true;
	}
	return false;
  }  
}
