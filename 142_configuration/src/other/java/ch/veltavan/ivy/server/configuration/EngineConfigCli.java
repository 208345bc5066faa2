/*
 * Starts the engine configuration command line, either as an Equinox application or from a plain
 * main method. Both routes hand the raw arguments to execute, which builds a fresh picocli command
 * tree and returns the exit code of the command picocli selected.
 */
package ch.veltavan.ivy.server.configuration;

import ch.veltavan.ivy.server.configuration.command.EngineConfigCliCommand;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class EngineConfigCli implements IApplication
{

  @Override
  public Object start(IApplicationContext context) throws Exception
  {
    var args = getApplicationArgs(context);
    var exitCode = execute(args);
    return exitCode;
  }

  private static String[] getApplicationArgs(IApplicationContext context)
  {
    return (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
  }

  @Override
  public void stop()
  {
    // nothing to do
  }
  
  public static void main(String... args)
  {
    // Unlike start, which returns the code to the framework, main ends the JVM with it.
    System.exit(execute(args));
  }

  /**
   * Executes the commands
   * 
   * @param args command line arguments
   * @return exit code of the executed command
   */
  public static int execute(String... args)
  {
    var commandLine = EngineConfigCliCommand.createCommandLine();
    return commandLine.execute(args);
  }
  
}
