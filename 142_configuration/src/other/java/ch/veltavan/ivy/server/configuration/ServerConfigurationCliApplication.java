/*
 * Equinox application entry point that passes the "application.args" launch arguments to
 * ServerConfigurationTool.start and returns its result as the application's exit value.
 */
package ch.veltavan.ivy.server.configuration;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

@SuppressWarnings("restriction")
public class ServerConfigurationCliApplication implements IApplication
{

  @Override
  public Object start(IApplicationContext context) throws Exception
  {
    String[] args = getApplicationArgs(context);
    return ServerConfigurationTool.start(args);
  }

  private static String[] getApplicationArgs(IApplicationContext context)
  {
    // The launcher places the command-line arguments under this key as a String array.
    return (String[]) context.getArguments().get("application.args");
  }

  @Override
  public void stop()
  {}

}
