/*
 * Starts and stops the engine server. main boots configuration outside OSGi and hands the
 * arguments to the inherited _main. startInternal, the start hook overridden from Server, installs
 * the licence and prepares the jar cache. It then picks the mode through EngineModeEvaluator,
 * stores it with EngineMode.set, builds the matching IServer through ServerFactory, attaches the
 * registered listeners and prints the local info URL. stopInternal stops that server and detaches
 * the same listeners.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.cli.Style;
import ch.veltavan.cli.StyledText;
import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.configuration.internal.bundle.ConfigurationPlugin;
import ch.veltavan.ivy.java.IvyJavaPlugin;
import ch.veltavan.ivy.persistence.db.init.SystemDatabaseSetup;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.server.impl.ServerLauncherHelper;
import ch.veltavan.ivy.server.impl.ServerLauncherListener;
import ch.veltavan.ivy.server.logo.IvyAsciiLogo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Strings;

/**
 * Class which provides the possibility to start/stop/restart the
 * server. Typically IServerListeners can be added to the server.
 */
public class ServerLauncher extends Server
{
  protected static final Logger LOGGER = Logger.getPackageLogger(ServerLauncher.class);
  /**
   * Assigned in startInternal; it stays null until then, which stopInternal checks.
   */
  protected IServer server;

  /**
   * Copied onto the server when it starts and removed from it when it stops; the constructor
   * always adds a ServerLauncherListener first.
   */
  protected List<IServerListener> listeners = new ArrayList<>();
  
  protected ServerLauncher()
  {
    super();
    // DEMO is a provisional mode until createServer evaluates and sets the real one.
    EngineMode.set(EngineMode.DEMO);
    listeners.add(new ServerLauncherListener());
  }
  
  public void addServerListener(IServerListener listener)
  {
    listeners.add(listener);
  }

  public static void main(String[] args) throws Exception
  {
    // Outside OSGi no framework starts the logging and configuration bundle.
    ConfigurationPlugin.startOutsideOsgi();
    ServerLauncher server = new ServerLauncher();
    server._main(args);    
  }

  @Override
  public StyledText getServerInfo()
  {
    StyledText serverInfo = new StyledText(IvyAsciiLogo.get(), Style.IVY);
    serverInfo = serverInfo.append("\n");
    serverInfo = serverInfo.append("-----------------------------------------------------\n", Style.IMPORTANT);
    serverInfo = serverInfo.append(name());

    if (Advisor.instance().isReleaseCandidate())
    {
      serverInfo = serverInfo.append(" Release Candidate", Style.ERROR);
    }
    serverInfo = serverInfo.append("\n", Style.IMPORTANT);

    serverInfo = serverInfo.append("Version "+Advisor.instance().getVersion().getVersionString(2, 1));
    serverInfo = serverInfo.append(" (Build "+Advisor.instance().getVersion().getRevisionNumber()+")");
    serverInfo = serverInfo.append("\n", Style.DEFAULT);
    
    serverInfo = serverInfo.append("Copyright "+Advisor.instance().getCopyright());
    serverInfo = serverInfo.append("\n");
    serverInfo = serverInfo.append("-----------------------------------------------------\n");
    serverInfo = serverInfo.append("Java Version ");
    // A missing system property prints as empty text instead of null.
    serverInfo = serverInfo.append(System.getProperty("java.version", ""));
    serverInfo = serverInfo.append(" (");
    serverInfo = serverInfo.append(System.getProperty("java.vendor", ""));
    serverInfo = serverInfo.append(")\n");
    serverInfo = serverInfo.append("JVM Version ");
    serverInfo = serverInfo.append(System.getProperty("java.vm.version", ""));
    serverInfo = serverInfo.append(" (");
    serverInfo = serverInfo.append(System.getProperty("java.vm.name", ""));
    serverInfo = serverInfo.append(")\n");
    return serverInfo.append("-----------------------------------------------------");
  }
  
  @Override
  protected final void startInternal() throws Exception
  {
    // The licence is installed before createServer, whose mode evaluation reads SystemLicence.
    ServerLicenceLoader.load();
    IvyJavaPlugin.initJarCacheForServer();
    server = createServer();
    // Listeners added through addServerListener after this loop are not passed to the running
    // server.
    for (IServerListener listener : listeners)
    {
      server.addServerListener(listener);
    }
    server.start();
    printStartUrl();
  }

  private IServer createServer() throws Exception
  {
    // With an explicit request, the evaluator yields MAINTENANCE or throws; it never returns
    // another mode.
    boolean isExplicitMaintenance = isMaintenance();
    EngineMode serverMode = evaluateServerMode(isExplicitMaintenance);
    // The mode is set before the server is built, so code run during setup and in the span name
    // sees the final mode.
    EngineMode.set(serverMode);
    try (var span = Span.openNamed(() -> "Setup Server ("+serverMode.name()+")"))
    {
      return switch (serverMode)
      {
        case DEMO -> createDemoServer();
        // Maintenance reuses the demo setup with a fresh in-memory database, so it does not
        // connect to the configured system database.
        case MAINTENANCE -> createDemoServer();
        // The standard server gets a supplier, so the configured database settings are read when
        // the factory calls it rather than now.
        case STANDARD, DESIGNER_EMBEDDED, BUILD -> createStandardServer();
        case ENTERPRISE -> createClusterServer();
      };
    }
  }

  private static EngineMode evaluateServerMode(boolean isExplicitMaintenance)
  {
    // The configuration is read again on each call; the standard and cluster paths each read it
    // once more.
    SystemDatabaseConfig systemDbConfig = configuredConfig();
    return new EngineModeEvaluator(systemDbConfig.getDbConnectionConfig(), isExplicitMaintenance).evaluate();
  }

  private static IServer createDemoServer() throws Exception
  {
    DatabaseConnectionConfiguration systemDbConfig = SystemDatabaseConfig.createInMemoryDbConnectionConfig();
    ServerLauncherHelper.createMemorySystemDatabaseForDemoMode(systemDbConfig, LOGGER);
    return ServerFactory.demo(systemDbConfig, List.of());
  }

  private static IServer createStandardServer()
  {
    return ServerFactory.standard(() -> configuredConfig().getDbConnectionConfig());
  }

  private static IServer createClusterServer()
  {
    return ServerFactory.cluster(configuredConfig().getDbConnectionConfig());
  }

  private static SystemDatabaseConfig configuredConfig()
  {
    return SystemDatabaseSetup.getConfiguredSystemDatabaseConfig();
  }

  protected void printStartUrl()
  {
    // A slash is appended to the local engine URI to form the info page address.
    String infoUrl = EngineUriResolver.instance().local().toString()+"/";
    String applicationName = Advisor.instance().getApplicationName();

    StyledText startUrl = new StyledText("Go to ");
    startUrl = startUrl.append(infoUrl, Style.IVY);
    startUrl = startUrl.append(" to see the info page of ", Style.DEFAULT);
    startUrl = startUrl.append(applicationName);
    System.out.println(startUrl);
    // The log receives the unstyled form of the same console message.
    LOGGER.info(startUrl.toRawText());
  }
  
  @Override
  protected void stopInternal() throws Exception
  {
    // A stop before any start does nothing, because server is still null.
    if (server != null)
    {
      server.stop();
      for (IServerListener listener : listeners)
      {
        server.removeServerListener(listener);
      }
    }
  }

  static ServerLauncher create(String option)
  {
    ServerLauncher launcher = new ServerLauncher();
    // Strings.CI ignores case and gives false for null, so "maintenance" in any letter case, and
    // nothing else, enables maintenance.
    if (Strings.CI.equals(option, "maintenance"))
    {
      launcher.enableMaintenance();
    }
    return launcher;
  }
}
