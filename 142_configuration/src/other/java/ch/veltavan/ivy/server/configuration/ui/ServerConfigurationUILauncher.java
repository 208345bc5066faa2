/*
 * Command-line entry point for the engine configuration tool. It parses the headless and port
 * options, picks the console or Swing UI accordingly, and runs the launcher against the
 * system/applications/ServerConfiguration folder, turning the outcome into an exit code.
 */
package ch.veltavan.ivy.server.configuration.ui;

import ch.veltavan.awtExt.LookAndFeelUtil;
import ch.veltavan.ivy.Advisor;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ServerConfigurationUILauncher
{
  private static final String PROCESS_START_URI = "ServerConfiguration/EngineConfigUi/157E64657EEBDD9C/start.ivp";
  private static final String OPT_HEADLESS = "headless";
  private static final String OPT_PORT = "port";
  private static final Options OPTIONS =
          new Options()
          .addOption(OPT_HEADLESS, false, "Starts the configuration engine, without the configuration application GUI itself. "
                  + "So you can start it from a browser.")
          .addOption(OPT_PORT, true, "Defines on which HTTP port the configuration engine will start.");

  public static void main(String[] args)
  {
    // Only a failure exits here; on success main returns and the JVM keeps running as long as
    // other threads do.
    int startResult = start(args);
    if (startResult != 0)
    {
      System.exit(startResult);
    }
  }

  /**
   * Returns 0 on success, -1 when the arguments cannot be parsed (after printing usage), and -2
   * for any other exception; a non-numeric port such as -port abc throws NumberFormatException,
   * not ParseException, so it yields -2.
   */
  static int start(String[] args)
  {
    CommandLineParser parser = new DefaultParser();
    try
    {
      CommandLine commandLine = parser.parse(OPTIONS, args);
      handleCommandLineOptions(commandLine);
      return 0;
    }
    catch (ParseException ex)
    {
      System.err.println("Parsing of the arguments " + Arrays.toString(args)
              + " failed. Reason: " + ex.getMessage());
      new HelpFormatter().printHelp("AxonIvyEngineConfig", OPTIONS);
      return -1;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return -2;
    }
  }

  private static void handleCommandLineOptions(CommandLine line) throws Exception
  {
    // -1 is passed on when no port option is given.
    int port = -1;
    if (line.hasOption(OPT_PORT))
    {
      port = Integer.parseInt(line.getOptionValue(OPT_PORT));
    }
    String name = Advisor.getAdvisor().getApplicationShortName() + " Engine Configuration";
    if (line.hasOption(OPT_HEADLESS))
    {
      // The headless property is set before any AWT class is used, and the look and feel is set
      // before the splash frame is built, since Swing applies it to components created afterwards.
      System.setProperty("java.awt.headless", "true");
      launchServerConfiguration(new HtmlDialogApplicationLauncherConsole(name), port);
    }
    else
    {
      LookAndFeelUtil.setLF(LookAndFeelUtil.LookAndFeel.SYNTHETICA_WHITE_VISION);
      launchServerConfiguration(new HtmlDialogApplicationLauncherSplashScreen(name), port);
    }
  }

  private static void launchServerConfiguration(IHtmlDialogApplicationLauncherUI ui, int port) throws Exception
  {
    HtmlDialogApplicationLauncher launcher = new HtmlDialogApplicationLauncher(
            new File("system/applications/ServerConfiguration"),
            PROCESS_START_URI,
            ui,
            port);
    launcher.start();
  }

}
