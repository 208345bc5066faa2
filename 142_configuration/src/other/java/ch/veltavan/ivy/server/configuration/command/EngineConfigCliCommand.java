/*
 * Root of the command tree. createCommandLine builds a picocli CommandLine around a fresh root
 * instance and registers each subcommand under its NAME. The same kind of tree is used both to
 * execute arguments and to print usage. When no subcommand is given, call runs on the root and
 * prints the ASCII logo, a version line and the full usage in the Ivy style.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.server.configuration.command.db.ConfigDbCommand;
import ch.veltavan.ivy.server.configuration.command.db.ConvertDbCommand;
import ch.veltavan.ivy.server.configuration.command.db.CreateDbCommand;
import ch.veltavan.ivy.server.configuration.command.db.DropDbCommand;
import ch.veltavan.ivy.server.configuration.command.db.WaitForDbServerCommand;
import ch.veltavan.ivy.server.configuration.command.migrate.MigrateEngineCommand;
import ch.veltavan.ivy.server.configuration.command.migrate.MigrateProjectCommand;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(name = EngineConfigCliCommand.NAME,
        synopsisHeading = "@|bold Usage:|@%n",
        customSynopsis = 
          { EngineConfigCliCommand.DEFAULT_USAGE, 
            EngineConfigCliCommand.HELP_USAGE },
        descriptionHeading = "%n",
        description = "Configures an Axon Ivy Engine",
        optionListHeading = "%n@|bold Options:|@%n",
        commandListHeading = "%n@|bold Commands:|@%n",
        sortOptions = false)
public class EngineConfigCliCommand implements ICommand
{
  public final static String NAME = "EngineConfigCli";
  // These custom synopsis lines replace picocli's generated one, and CLI_PREFIX indents them to
  // match the subcommand footers.
  public static final String DEFAULT_USAGE = ICommand.CLI_PREFIX+NAME+" <command> [options] [parameters]";
  public static final String HELP_USAGE = ICommand.CLI_PREFIX+NAME+" <command> help (for command help)";
  
  // The option is hidden, so the root option list stays empty, but -h and --help still print
  // usage.
  @Option(names = { "-h", "--help"}, usageHelp = true, hidden = true)
  boolean help;

  @Override
  public Void call() throws Exception
  {
    var ivyLogo = new StyledText(getIvyLogoAsAsciiString(), Style.IVY);
    System.out.println(ivyLogo);
    var version = new StyledText(ICommand.CLI_PREFIX+NAME+" "+Advisor.instance().getVersion(), Style.IVY);
    System.out.println(version);
    System.out.println();
    printCommandLineHelp();
    return null;
  }

  private static void printCommandLineHelp()
  {
    // A freshly built tree is used here, so the printed usage lists all registered subcommands.
    var commandLine = EngineConfigCliCommand.createCommandLine();
    commandLine.usage(System.out);
  }
  
  private static String getIvyLogoAsAsciiString()
  {
    try
    {
      // Loads the logo from a resource beside this class using the platform default charset. A
      // read failure yields an empty logo instead of aborting the help output.
      return IOUtils.toString(EngineConfigCliCommand.class.getResource("axon.ivy-ascii.txt"), Charset.defaultCharset());
    }
    catch (IOException e)
    {
      return "";
    }
  }

  public static CommandLine createCommandLine()
  {
    // Each call creates new command objects, so option and parameter values parsed in one run do
    // not carry into another.
    var commandLine = new CommandLine(new EngineConfigCliCommand());
    commandLine.addSubcommand(ConfigDbCommand.NAME, new ConfigDbCommand());
    commandLine.addSubcommand(CreateDbCommand.NAME, new CreateDbCommand());
    commandLine.addSubcommand(ConvertDbCommand.NAME, new ConvertDbCommand());
    commandLine.addSubcommand(DropDbCommand.NAME, new DropDbCommand());
    commandLine.addSubcommand(CreateAdminCommand.NAME, new CreateAdminCommand());
    commandLine.addSubcommand(SetSystemProperty.NAME, new SetSystemProperty());
    commandLine.addSubcommand(WaitForDbServerCommand.NAME, new WaitForDbServerCommand());
    commandLine.addSubcommand(MigrateEngineCommand.NAME, new MigrateEngineCommand());
    commandLine.addSubcommand(MigrateProjectCommand.NAME, new MigrateProjectCommand());
    return commandLine;
  }
  
}
