/*
 * Shared base for the subcommands. Picocli fills the option fields, then call sets up logging and
 * standard output from them, installs the licence, and runs the subclass's executeCommand. That
 * order matters: the log level and any silenced output are in place before the licence
 * installation or the command writes anything. Subclasses use printOutInfo for user messages and
 * toMap for 'key=value' arguments.
 */
package ch.veltavan.ivy.engine.cli.command;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.engine.cli.EngineConfigCli;
import ch.veltavan.licence.LicenceInstaller;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.AppenderComponentBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(
        synopsisHeading      = "@|bold Usage:|@%n  ",
        descriptionHeading   = "%n",
        parameterListHeading = "%n@|bold Parameters:|@%n",
        optionListHeading    = "%n@|bold Options:|@%n",
        footerHeading        = "%n@|bold Examples:|@%n",
        sortOptions = false
)
public abstract class AbstractCommand implements ICommand
{
  /**
   * As a usageHelp option it makes picocli print usage instead of running call; the bare word help
   * also counts.
   */
  @Option(names = { "-h", "--help", "help" }, usageHelp = true, description = "Prints this help message and exits")
  boolean help;
  
  @Option(names = { "-v", "--verbose" }, description = "More verbose sets the log level to info (default warn)")
  boolean verbose;

  @Option(names = { "-d", "--debug" }, description = "Set the log level to debug (default warn)")
  boolean debug;
  
  @Option(names = { "-q", "--quiet" }, description = "Supresses normal output, only errors are shown")
  boolean quiet;
  
  @Override
  public Void call() throws Exception
  {
    handleVerbosity();
    init();
    executeCommand();
    return null;
  }

  static void init() 
  {
    LicenceInstaller.install();
  }
  
  protected abstract void executeCommand() throws Exception;
  
  private void handleVerbosity()
  {
    // Only one branch applies, so with both -d and -v the debug branch wins, and with no flag the
    // level is warn. Quiet replaces System.out with a stream that drops everything, so later
    // printOutInfo output is lost while System.err stays as it is.
    if (quiet) // quiet overrules other log settings
    {
      System.setOut(new PrintStream(OutputStream.nullOutputStream()));
      configureLogging(Level.OFF);
    }
    else if (debug)
    {
      printOutInfo(EngineConfigCli.class.getSimpleName() + " version '"+Advisor.instance().getVersion()+"' build date '"+Advisor.instance().getBuildDate()+"'");
      configureLogging(Level.DEBUG);
    }
    else if (verbose)
    {
      printOutInfo(EngineConfigCli.class.getName() + " version '"+Advisor.instance().getVersion()+"'");
      configureLogging(Level.INFO);
    }
    else 
    {
      configureLogging(Level.WARN);
    }
  }
  
  private static void configureLogging(Level level)
  {
    // Builds a log4j configuration in code with one console appender on standard output and a root
    // logger at the given level, then replaces the active configuration; the status level limits
    // log4j's own messages to errors.
    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    builder.setConfigurationName("cli")
    .setStatusLevel(Level.ERROR);
    
    AppenderComponentBuilder appenderBuilder = 
      builder.newAppender("console", "CONSOLE")
      .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
      .add(builder.newLayout("PatternLayout")
      .addAttribute("pattern", "[%d{HH:mm:ss.SSS}][%-5p][%c][%t]%X%n%message%n%exception"));
    
    builder.add(appenderBuilder)
    .add(builder.newRootLogger(level)
      .add(builder.newAppenderRef("console")));
    
    Configurator.reconfigure(builder.build());
  }
  
  protected static void printOutInfo()
  {
    System.out.println();
  }
  
  protected static void printOutInfo(String info)
  {
    System.out.println(info);
  }
  
  /**
   * Splits each entry at its first '=', so 'a=b=c' gives key 'a' and value 'b=c', and 'a' alone
   * gives key 'a' with an empty value. Two entries with the same key make Collectors.toMap throw
   * IllegalStateException.
   */
  protected static Map<String, String> toMap(String[] properties)
  {
    return Arrays.asList(properties).stream().collect(Collectors.toMap(
            property -> StringUtils.substringBefore(property, "="), 
            property -> StringUtils.substringAfter(property, "=")));
  }
}
