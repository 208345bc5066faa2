/*
 * Builds and returns server instances for several engine variants through dependency injection.
 * Each public factory assembles a ServerModule for its server type from a system database, web
 * server settings and optional hooks or a verifier. It then installs that module into a freshly
 * reset global injector and asks the injector for the IServer. The ultralight, demo, rich-dialog
 * and test variants layer extra modules over the main one with Guice's Modules.override.
 * TstServerFactory collects test options and ends in the private test method, which uses an
 * in-memory system database created before start and dropped after stop.
 */
package ch.veltavan.ivy.server;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseServer;
import ch.veltavan.db.jdbc.SystemDatabaseConfig;
import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.eclipse.util.IModifiableChecker;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.config.restricted.TstFileAccessModule;
import ch.veltavan.ivy.health.check.HealthChecker;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.persistence.db.DatabaseCreator;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.request.EngineUriResolver;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.server.internal.srv.ServerModule;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.job.JobException;
import ch.veltavan.job.LoggerJobExecutor;
import ch.veltavan.licence.InvalidLicenceException;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.licence.SystemLicence;
import ch.veltavan.log.Logger;
import ch.veltavan.util.shell.Shell;

import com.google.inject.Module;
import com.google.inject.util.Modules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import lombok.SneakyThrows;

import org.apache.log4j.Level;
import org.eclipse.core.runtime.Platform;

public class ServerFactory
{
  private static final Logger LOGGER = Logger.getLogger(ServerFactory.class);

  /**
   * Preconditions: the Eclipse platform is running and the engine is embedded in the designer;
   * otherwise a plain Exception is thrown before the injector is touched.
   */
  public static IServer eclipse(Supplier<DatabaseConnectionConfiguration> dbConnectionConfig, IModifiableChecker modifiableChecker) throws Exception {
    if (!Platform.isRunning())
    {
      throw new Exception("Please start the eclipse platform first");
    }

    if (!EngineMode.isEmbeddedInDesigner())
    {
      throw new Exception("Application must run in designer mode");
    }

    // Free ports are searched for, HTTP and HTTPS are both enabled, and the PMV service supplier
    // yields an empty list.
    ServerModule module = ServerModule.create(IManager.ServerType.ECLIPSE)
            .systemDbConnectionConfig(dbConnectionConfig)
            .webServerConfiguration(WebServerConfiguration.create()
                    .searchFreePorts()
                    .enableHttp()
                    .enableHttps()
                    .toWebServerConfiguration())
            .pmvServiceSupplier(() -> List.of())
            .modifiableChecker(modifiableChecker)
            .toServerModule();
    installDi(module);

    return getServer();
  }

  private static void installDi(Module... modules) {
    // Resetting first discards the previous injector, so each factory call replaces whatever a
    // prior call installed.
    DiCore.reset();
    DiCore.installModules(modules);
  }

  /**
   * Unlike cluster, the database configuration arrives as a supplier, and checkStandard is handed
   * to the module as its verifier.
   */
  public static IServer standard(Supplier<DatabaseConnectionConfiguration> dbConnectionConfig) {
    ServerModule module = ServerModule.create(IManager.ServerType.STANDARD)
            .systemDbConnectionConfig(dbConnectionConfig)
            .webServerConfiguration(WebServerConfiguration.create()
                    .enableHttp()
                    .enableHttps()
                    .toWebServerConfiguration())
            .serverVerfier(ServerFactory::checkStandard)
            .toServerModule();
    installDi(module);

    return getServer();
  }

  /**
   * Turns an engine-mode or licence failure into an unchecked RuntimeLicenceException; the mode is
   * checked first, so a wrong mode is reported even when the licence is also invalid.
   */
  private static void checkStandard()
  {
    try
    {
      EngineMode.verifyIs(EngineMode.STANDARD);
    }
    catch (EngineMode.InvalidEngineModeException ex)
    {
      throw new RuntimeLicenceException(ex);
    }
    try
    {
      SystemLicence.verifyStandard();
    }
    catch (InvalidLicenceException ex)
    {
      throw new RuntimeLicenceException(ex);
    }
  }

  public static IServer cluster(DatabaseConnectionConfiguration dbConnectionConfig) {
    ServerModule module = ServerModule.create(IManager.ServerType.CLUSTER)
            .systemDbConnectionConfig(dbConnectionConfig)
            .webServerConfiguration(WebServerConfiguration.create()
                    .enableHttp()
                    .enableHttps()
                    .toWebServerConfiguration())
            .serverVerfier(ServerFactory::checkCluster)
            .toServerModule();
    installDi(module);

    return getServer();
  }

  /**
   * Same pattern as checkStandard, but it requires the enterprise mode and an enterprise licence.
   */
  private static void checkCluster() {
    try {
      EngineMode.verifyIs(EngineMode.ENTERPRISE);
    } catch (EngineMode.InvalidEngineModeException ex) {
      throw new RuntimeLicenceException(ex);
    }
    try {
      SystemLicence.verifyEnterprise();
    } catch (InvalidLicenceException ex) {
      throw new RuntimeLicenceException(ex);
    }
  }

  /**
   * SneakyThrows lets a checked exception from the body, such as one thrown while closing the
   * span, escape without a throws clause.
   */
  @SneakyThrows
  private static IServer getServer()
  {
    // The injector lookup runs inside a named trace span that try-with-resources closes on both
    // return and failure.
    try (var getServer = Span.openNamed(() -> "Create Server Instance")) {
      return DiCore.getGlobalInjector().getInstance(IServer.class);
    }
  }

  /**
   * Resets the global injector, the same step installDi performs before installing new modules.
   */
  public static void destroyServer() {
    DiCore.reset();
  }

  /**
   * No web server configuration is set, the after-start hook does nothing, and no extra modules
   * are layered on top.
   */
  public static IServer ultralight(DatabaseConnectionConfiguration dbConnectionConfig) {
    ServerModule module = ServerModule.create(IManager.ServerType.ULTRALIGHT)
            .systemDbConnectionConfig(dbConnectionConfig)
            .afterStart(() ->
            {
              // nothing
            })
            .toServerModule();
    return createServer(module, List.of());
  }

  /**
   * Modules passed in override matching bindings of the demo module, and afterDemoServerStart is
   * registered as its after-start hook.
   */
  public static IServer demo(DatabaseConnectionConfiguration dbConnectionConfig,
          List<Module> additionalModules) {
    ServerModule module = ServerModule.create(IManager.ServerType.DEMO)
            .systemDbConnectionConfig(dbConnectionConfig)
            .webServerConfiguration(WebServerConfiguration.create()
                    .searchFreePorts()
                    .enableHttp()
                    .enableHttps()
                    .toWebServerConfiguration())
            .afterStart(ServerFactory::afterDemoServerStart)
            .toServerModule();
    return createServer(module, additionalModules);
  }

  /**
   * The server of a local rich-dialog application (143's launcher): like the demo server on its
   * in-memory system database, HTTP only, on the given port or, if it is not positive, a free one.
   */
  public static IServer createRichDialogUIServer(DatabaseConnectionConfiguration dbConnectionConfig, int httpPort,
          Module... additionalModules) {
    WebServerConfiguration.Builder webServerConfig = WebServerConfiguration.create().enableHttp();
    // Example: httpPort 8080 fixes that port; 0 or any negative value falls back to searching for
    // a free port.
    if (httpPort > 0) {
      webServerConfig.httpPort(httpPort);
    } else {
      webServerConfig.searchFreePorts();
    }
    ServerModule module = ServerModule.create(IManager.ServerType.DEMO)
            .systemDbConnectionConfig(dbConnectionConfig)
            .webServerConfiguration(webServerConfig.toWebServerConfiguration())
            .afterStart(() ->
            {
              // nothing
            })
            .toServerModule();
    // List.of rejects null elements, so a null entry in additionalModules throws
    // NullPointerException here.
    return createServer(module, List.of(additionalModules));
  }

  private static void afterDemoServerStart() {
    // Search engine boot and marking application directories for deletion happen before the
    // headless check, so headless runs still do both.
    ISearchEngineManager.instance().bootAsync();
    IApplicationConfigurationManager.instance().deleteApplicationDirectoriesDuringShutdown();

    // Only the value true, in any letter case, skips opening the browser; an absent property
    // parses as false.
    String headlessProperty = System.getProperty("ivy.engine.testheadless");
    if (Boolean.parseBoolean(headlessProperty)) {
      return;
    }
    String infoUrl = EngineUriResolver.instance().local().toString();
    try {
      Shell.open(infoUrl);
    } catch (Exception ex) {
      LOGGER.debug("Could not open info page ''{0}'' in browser", infoUrl, ex);
    }
  }

  /**
   * Runs the database-creation job through an executor that logs at DEBUG; a JobException is
   * rethrown unchecked.
   */
  private static void beforeStartTestServer(DatabaseConnectionConfiguration db) {
    DatabaseCreator creator = DatabasePersistencyServiceFactory.createDatabaseCreator(db);
    LoggerJobExecutor executor = new LoggerJobExecutor(LOGGER, Level.DEBUG);
    try {
      executor.execute(creator.createDatabaseCreationJob());
    } catch (JobException ex) {
      throw new RuntimeException("could not create system database", ex);
    }
  }

  /**
   * Dropping the database is best effort: any failure is logged as an error and not rethrown.
   */
  private static void afterStopTestServer(DatabaseConnectionConfiguration db) {
    try {
      DatabaseServer dbServer = DatabaseServer.createInstance(db);
      dbServer.dropDatabase("AxonIvySystemDatabase");
    } catch (Exception ex) {
      LOGGER.error(ex);
    }
  }

  private static IServer createServer(Module mainServerModule, List<Module> additionalModules) {
    // Bindings in additionalModules win over the same keys in the main module; an empty list
    // leaves the main module unchanged.
    Module combinedServerModule = Modules.override(mainServerModule).with(additionalModules);
    installDi(combinedServerModule);

    return getServer();
  }

  public static TstServerFactory test() {
    return new TstServerFactory();
  }

  private static IServer test(WebServerConfiguration webServerConfig, boolean startBackgroundJobs, List<Module> additionalModules) {
    // Health checking is switched off for testing before the module is built.
    HealthChecker.disableForTesting();
    // Every test server gets a new in-memory system database configuration, which
    // beforeStartTestServer creates and afterStopTestServer drops.
    ServerModule module = ServerModule.create(IManager.ServerType.TEST)
            .systemDbConnectionConfig(SystemDatabaseConfig.createInMemoryDbConnectionConfig())
            .webServerConfiguration(webServerConfig)
            .beforeStart(ServerFactory::beforeStartTestServer)
            .afterStop(ServerFactory::afterStopTestServer)
            .afterStart(() ->
            {
              // nothing
            })
            .startBackgroundJobs(startBackgroundJobs)
            .toServerModule();
    return createServer(module, additionalModules);
  }

  public static class TstServerFactory
  {
    /**
     * Defaults: free-port search with HTTP only, background jobs on, and a TstFileAccessModule for
     * file access.
     */
    private WebServerConfiguration webServerConfig = WebServerConfiguration.create()
            .searchFreePorts()
            .enableHttp()
            .toWebServerConfiguration();
    private boolean startBackgroundJobs = true;
    private Module fileAccessModule = new TstFileAccessModule();
    private final List<Module> additionalModules = new ArrayList<>();

    public TstServerFactory webServerConfig(WebServerConfiguration webServerConfig) {
      this.webServerConfig = webServerConfig;
      return this;
    }

    public TstServerFactory disableWebServer() {
      // Replaces any configuration set earlier; a later webServerConfig call replaces this one in
      // turn.
      this.webServerConfig = WebServerConfiguration.create().disable().toWebServerConfiguration();
      return this;
    }

    public TstServerFactory disableBackgroundJobs() {
      this.startBackgroundJobs = false;
      return this;
    }

    /**
     * Replaces the default file-access module; whichever module is set is added only when toServer
     * runs.
     */
    public TstServerFactory fileAccessModule(Module module) {
      this.fileAccessModule = module;
      return this;
    }

    /**
     * Modules are collected in call order and handed to Modules.override as one list.
     */
    public TstServerFactory additionalModule(Module module) {
      this.additionalModules.add(module);
      return this;
    }

    public TstServerFactory additionalModule(List<Module> modules) {
      this.additionalModules.addAll(modules);
      return this;
    }

    public IServer toServer() {
      // The file-access module is appended to the collected list at build time, after every module
      // added through additionalModule.
      this.additionalModules.add(this.fileAccessModule);
      return test(this.webServerConfig, this.startBackgroundJobs, this.additionalModules);
    }
  }

}
