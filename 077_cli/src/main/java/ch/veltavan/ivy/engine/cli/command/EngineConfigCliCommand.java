/*
 * Root of the command tree: its annotation registers the subcommands, and createCommandLine wraps
 * a new instance in a picocli CommandLine that parses and dispatches the arguments. Its own call
 * runs when no subcommand is named and prints the logo and the version line in the product style,
 * then a blank line and the usage text.
 */
package ch.veltavan.ivy.engine.cli.command;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.engine.cli.command.db.ConfigDbCommand;
import ch.veltavan.ivy.engine.cli.command.db.CreateDbCommand;
import ch.veltavan.ivy.engine.cli.command.db.DropDbCommand;
import ch.veltavan.ivy.engine.cli.command.db.WaitForDbServerCommand;
import ch.veltavan.ivy.engine.cli.command.migrate.engine.MigrateEngineCommand;
import ch.veltavan.ivy.engine.cli.command.migrate.project.MigrateProjectCommand;
import ch.veltavan.ivy.server.logo.IvyAsciiLogo;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * The custom synopsis replaces the generated usage line with the two fixed lines below, and the
 * subcommands appear under Commands in the order registered here.
 */
@Command(
        name = EngineConfigCliCommand.NAME,
        synopsisHeading      = "@|bold Usage:|@%n",
        customSynopsis = {
          EngineConfigCliCommand.DEFAULT_USAGE,
          EngineConfigCliCommand.HELP_USAGE,
        },
        descriptionHeading   = "%n",
        description          = "Configures an Axon Ivy Engine",
        optionListHeading    = "%n@|bold Options:|@%n",
        commandListHeading   = "%n@|bold Commands:|@%n",
        subcommands = {
                ConfigDbCommand.class,
                CreateDbCommand.class,
                DropDbCommand.class,
                CreateAdminCommand.class,
                SetSystemProperty.class,
                WaitForDbServerCommand.class,
                MigrateEngineCommand.class,
                MigrateProjectCommand.class
        },
        sortOptions = false
)
public class EngineConfigCliCommand implements ICommand
{
  public static final String NAME = "EngineConfigCli";
  public static final String DEFAULT_USAGE = ICommand.CLI_PREFIX+NAME+" <command> [options] [parameters]";
  public static final String HELP_USAGE = ICommand.CLI_PREFIX+NAME+" <command> help (for command help)";
  
  // Hidden keeps the option out of the Options list, while -h and --help still print usage.
  @Option(names = { "-h", "--help" }, usageHelp = true, hidden = true)
  boolean help;

  @Override
  public Void call() throws Exception
  {
    StyledText ivyLogo = new StyledText(IvyAsciiLogo.get(), Style.IVY);
    System.out.println(ivyLogo);
    StyledText version = new StyledText( ICommand.CLI_PREFIX + NAME + " " + Advisor.instance().getVersion(), Style.IVY );
    System.out.println(version);
    System.out.println();
    printCommandLineHelp();
    return null;
  }
  
  private static void printCommandLineHelp()
  {
    // A fresh CommandLine is built just for the usage text instead of reusing the one that invoked
    // this command.
    createCommandLine().usage(System.out);
  }

  public static CommandLine createCommandLine()
  {
    return new CommandLine(new EngineConfigCliCommand());
  }
}
