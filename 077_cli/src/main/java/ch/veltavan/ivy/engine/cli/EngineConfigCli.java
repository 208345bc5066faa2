/*
 * Starts the configuration command line either as an Equinox application or from a plain main
 * method; both paths pass the raw arguments to execute, which hands them to the picocli command
 * tree.
 */
package ch.veltavan.ivy.engine.cli;

import ch.veltavan.ivy.engine.cli.command.EngineConfigCliCommand;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class EngineConfigCli implements IApplication
{
  @Override
  public Object start(IApplicationContext context) throws Exception
  {
    String[] args = getApplicationArgs(context);
    // The picocli exit code becomes the application result.
    return execute(args);
  }

  private static String[] getApplicationArgs(IApplicationContext context)
  {
    return (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
  }

  @Override
  public void stop()
  {}

  public static void main(String... args)
  {
    System.exit(execute(args));
  }
  
  public static int execute(String... args)
  {
    return EngineConfigCliCommand.createCommandLine().execute(args);
  }
}
