/*
 * Base for the subcommands: picocli fills the shared help and verbosity flags, then call runs a
 * fixed sequence of setting output and logging level, installing the licence and running the
 * subclass's executeCommand. When several flags are given, quiet wins over debug, and debug wins
 * over verbose. Helpers print to standard output and turn key=value arguments into a map.
 */
package ch.veltavan.ivy.server.configuration.command;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.config.LicenceInstaller;
import ch.veltavan.ivy.server.configuration.EngineConfigCli;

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
    synopsisHeading = "@|bold Usage:|@%n  ",
    descriptionHeading = "%n",
    parameterListHeading = "%n@|bold Parameters:|@%n",
    optionListHeading = "%n@|bold Options:|@%n",
    footerHeading = "%n@|bold Examples:|@%n",
    sortOptions = false)
public abstract class AbstractCommand  implements ICommand
{
  /**
   * Listing the bare word "help" as an option name lets users write it after a command, as the
   * top-level usage text suggests.
   */
  @Option(names = {"-h", "--help", "help"}, usageHelp = true, description = "Prints this help message and exits")
  boolean help;

  @Option(names =  { "-v", "--verbose"}, description = "More verbose sets the log level to info (default warn)")
  boolean verbose;

  @Option(names = { "-d", "--debug"}, description = "Set the log level to debug (default warn)")
  boolean debug;  

  @Option(names = { "-q", "--quiet"}, description = "Supresses normal output, only errors are shown")
  boolean quiet;
  
  @Override
  public Void call() throws Exception
  {
    // Verbosity is handled first so that output from the licence installation and the command
    // already follows the chosen level.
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
    if (quiet)
    {
      // Standard output is replaced by a sink, so printOutInfo messages vanish while System.err
      // stays untouched.
      System.setOut(new PrintStream(OutputStream.nullOutputStream()));
      configureLogging(Level.OFF);
    }
    else if (debug)
    {
      printOutInfo(EngineConfigCli.class.getSimpleName()+" version '"+Advisor.instance().getVersion()+"' build date '"+Advisor.instance().getBuildDate()+"'");
      configureLogging(Level.DEBUG);
    }
    else if (verbose)
    {
      printOutInfo(EngineConfigCli.class.getName()+" version '"+Advisor.instance().getVersion()+"'");
      configureLogging(Level.INFO);
    }
    else
    {
      configureLogging(Level.WARN);
    }
  }

  private static void configureLogging(Level level)
  {
    // Builds a Log4j configuration in code and swaps it in: one console appender on standard
    // output with a time, level, logger and thread pattern, attached to the root logger at the
    // given level.
    ConfigurationBuilder<BuiltConfiguration> builder = ConfigurationBuilderFactory.newConfigurationBuilder();
    builder.setConfigurationName("cli").setStatusLevel(Level.ERROR);
    AppenderComponentBuilder appenderBuilder = builder.newAppender("console", "CONSOLE")
            .addAttribute("target", ConsoleAppender.Target.SYSTEM_OUT)
            .add(builder.newLayout("PatternLayout").addAttribute("pattern", "[%d{HH:mm:ss.SSS}][%-5p][%c][%t]%X%n%message%n%exception"));
    builder.add(appenderBuilder).add(builder.newRootLogger(level).add(builder.newAppenderRef("console")));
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

  protected static Map<String,String> toMap(String[] properties)
  {
    // Each entry is split at its first '=', so "a=b=c" gives key "a" and value "b=c". An entry
    // without '=' gets an empty value, and a repeated key makes Collectors.toMap throw
    // IllegalStateException.
    return Arrays.asList(properties).stream().collect(Collectors.toMap(
            property -> StringUtils.substringBefore(property, "="), 
            property -> StringUtils.substringAfter(property, "=")));
  }
  
}
