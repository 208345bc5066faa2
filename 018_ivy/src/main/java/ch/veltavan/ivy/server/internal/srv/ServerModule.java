/*
 * Guice module that carries one server's configuration, built through its Builder: the system
 * database config supplier, server type, web server settings, lifecycle hooks, pmv service
 * supplier, modifiable checker and background job flag. configure installs the security, request,
 * Java config, servlet and BPM exec modules and binds the server interfaces to BasicServer. It
 * also binds the module instance itself so BasicServer can read these settings and call the hooks
 * during start and stop. Unset Builder options fall back to the defaults set in the Builder's
 * field initialisers.
 */
package ch.veltavan.ivy.server.internal.srv;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.eclipse.util.IModifiableChecker;
import ch.veltavan.eclipse.util.SilentModifiableChecker;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.bpm.exec.restricted.BpmExecModule;
import ch.veltavan.ivy.java.restricted.di.JavaConfigurationModule;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.IManager.ServerType;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.request.restricted.RequestModule;
import ch.veltavan.ivy.request.restricted.WebLinkFactory;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.security.di.SecurityModule;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.MockWebServer;
import ch.veltavan.ivy.webserver.internal.WebServer;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.google.inject.servlet.ServletModule;

import java.util.List;
import java.util.function.Supplier;

/**
 * Instances come only from Builder.toServerModule, because the constructor is private.
 */
public class ServerModule extends AbstractModule
{
  private final Supplier<DatabaseConnectionConfiguration> dbConnectionSupplier;
  private final ServerType serverType;
  private final ServerVerifier serverVerfier;
  private final BeforeStart beforeStart;
  private final AfterStart afterStart;
  private final AfterStop afterStop;
  private final WebServerConfiguration webServerConfiguration;
  private final ProcessModelVersionServiceSupplier pmvServiceSupplier;
  private final IModifiableChecker modifiableChecker;
  private final boolean startBackgroundJobs;
  
  private ServerModule(Supplier<DatabaseConnectionConfiguration> systemDbConnectionConfig,
          ServerType serverType, WebServerConfiguration webServerConfiguration,
          ServerVerifier serverVerfier, BeforeStart beforeStart, AfterStart afterStart, AfterStop afterStop,
          ProcessModelVersionServiceSupplier pmvServiceSupplier, IModifiableChecker modifiableChecker,
          boolean startBackgroundJobs)
  {
    this.dbConnectionSupplier = systemDbConnectionConfig;
    this.webServerConfiguration = webServerConfiguration;
    this.serverType = serverType;
    this.serverVerfier = serverVerfier;
    this.beforeStart = beforeStart;
    this.afterStart = afterStart;
    this.afterStop = afterStop;
    this.pmvServiceSupplier = pmvServiceSupplier;
    this.modifiableChecker = modifiableChecker;
    this.startBackgroundJobs = startBackgroundJobs;
  }

  @Override
  protected void configure()
  {
    install(new SecurityModule());
    install(new RequestModule());
    install(new JavaConfigurationModule());
    install(new ServletModule());
    install(new BpmExecModule());
    // The named binding resolves the supplier when Guice provides the value, so a Supplier given
    // to the Builder is read lazily rather than at module creation.
    bind(DatabaseConnectionConfiguration.class)
      .annotatedWith(Names.named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration"))
      .toProvider(() -> dbConnectionSupplier.get());
    
    // IServer and IServerLimited share one target, and because BasicServer is a @Singleton, both
    // resolve to the same server object.
    bind(IServer.class).to(BasicServer.class);
    bind(IServerLimited.class).to(BasicServer.class);
    bind(IModifiableChecker.class).toInstance(modifiableChecker);
    bind(IWebLinkFactory.class).to(WebLinkFactory.class);
    // Binding the module to itself is what lets BasicServer inject it and read the hooks, server
    // type and pmv supplier.
    bind(ServerModule.class).toInstance(this);
    bind(WebServerConfiguration.class).toInstance(webServerConfiguration);
    // The engine's identifier blocks are reserved in decoupled transactions (DbIdentifier).
    bind(Boolean.class)
      .annotatedWith(Names.named(DatabasePersistencyService.NAMED_NEED_DECOUPLED_TRANSACTION_CONNECTION))
      .toInstance(true);
    // A disabled web server configuration swaps in MockWebServer, so IWebServer can always be
    // injected.
    if (webServerConfiguration.isDisabled())
    {
      bind(IWebServer.class).to(MockWebServer.class);
    }
    else
    {
      bind(IWebServer.class).to(WebServer.class);
    }
  }

  public ServerVerifier serverVerfier()
  {
    return serverVerfier;
  }

  public ServerType serverType()
  {
    return serverType;
  }
  
  public BeforeStart beforeStart()
  {
    return beforeStart;
  }

  public AfterStart afterStart()
  {
    return afterStart;
  }
 
  public AfterStop afterStop()
  {
    return afterStop;
  }
  
  /**
   * The returned supplier is called once when the server starts and again when it stops, so the
   * two calls can return different lists.
   */
  public ProcessModelVersionServiceSupplier pmvServices()
  {
    return pmvServiceSupplier;
  }
  
  public boolean startBackgroundJobs()
  {
    return startBackgroundJobs;
  }

  /**
   * Shortcut for new Builder(serverType); the server type is the only required value.
   */
  public static Builder create(ServerType serverType)
  {
    return new Builder(serverType);
  }

  /**
   * BasicServer calls check during start, after the uncaught exception logger is installed and
   * before any manager starts; the Builder's default does nothing.
   */
  @FunctionalInterface
  public static interface ServerVerifier
  {
    void check();
  }

  @FunctionalInterface
  public static interface ProcessModelVersionServiceSupplier
  {
    /** @return the {@link ILifecycle} that should manage the services of the pmv */
    List<ILifecycle> get();
  }

  public static final class Builder
  {
    private final ServerType serverType;
    private Supplier<DatabaseConnectionConfiguration> systemDbConnectionConfig;
    /**
     * By default the web server uses WebServerConfiguration.create() with no further settings.
     */
    private WebServerConfiguration webServerConfiguration = WebServerConfiguration.create().toWebServerConfiguration();
    private ServerVerifier serverVerfier = () -> {};
    private BeforeStart beforeStart = (db) -> {};
    /**
     * The only hook with a real default: after a successful start it boots the search engine
     * asynchronously.
     */
    private AfterStart afterStart = () -> ISearchEngineManager.instance().bootAsync();
    private AfterStop afterStop = (db) -> {};
    /**
     * Defaults to the process model version services from the application configuration manager,
     * looked up on each get call.
     */
    private ProcessModelVersionServiceSupplier pmvServiceSupplier = () -> {
      return IApplicationConfigurationManager.instance().getProcessModelVersionServices();
    };
    private IModifiableChecker modifiableChecker = new SilentModifiableChecker();
    /**
     * When true, BasicServer adds the background job starter and stopper around the other
     * managers.
     */
    private boolean startBackgroundJobs = true;

    public Builder(ServerType serverType)
    {
      this.serverType = serverType;
    }

    /**
     * Wraps a fixed value in a supplier, so both overloads end up stored the same way.
     */
    public Builder systemDbConnectionConfig(DatabaseConnectionConfiguration systemDbConnectionConfig)
    {
      this.systemDbConnectionConfig = () -> systemDbConnectionConfig;
      return this;
    }

    /**
     * The supplier is only called when Guice provides the named database configuration, not when
     * this method runs.
     */
    public Builder systemDbConnectionConfig(Supplier<DatabaseConnectionConfiguration> systemDbConnectionConfig)
    {
      this.systemDbConnectionConfig = systemDbConnectionConfig;
      return this;
    }

    public Builder webServerConfiguration(WebServerConfiguration webServerConfiguration)
    {
      this.webServerConfiguration = webServerConfiguration;
      return this;
    }
    
    public Builder serverVerfier(ServerVerifier serverVerfier)
    {
      this.serverVerfier = serverVerfier;
      return this;
    }
    
    public Builder beforeStart(BeforeStart beforeStart)
    {
      this.beforeStart = beforeStart;
      return this;
    }
    
    public Builder afterStart(AfterStart afterStart)
    {
      this.afterStart = afterStart;
      return this;
    }
    
    public Builder afterStop(AfterStop afterStop)
    {
      this.afterStop = afterStop;
      return this;
    }
    
    public Builder pmvServiceSupplier(ProcessModelVersionServiceSupplier pmvServiceSupplier)
    {
      this.pmvServiceSupplier = pmvServiceSupplier;
      return this;
    }
    
    public Builder modifiableChecker(IModifiableChecker modifiableChecker)
    {
      this.modifiableChecker = modifiableChecker;
      return this;
    }
    
    public Builder startBackgroundJobs(boolean startBackgroundJobs)
    {
      this.startBackgroundJobs = startBackgroundJobs;
      return this;
    }

    /**
     * @return a configured {@link ServerModule}
     */
    public ServerModule toServerModule()
    {
      // Passes the current Builder values straight to the module; later changes to the Builder do
      // not affect a module already built.
      return new ServerModule(
              systemDbConnectionConfig,
              serverType,
              webServerConfiguration,
              serverVerfier,
              beforeStart,
              afterStart,
              afterStop,
              pmvServiceSupplier,
              modifiableChecker,
              startBackgroundJobs);
    }
  }
  
  /**
   * Called at the start of BasicServer.start, right after the global class loader is set and
   * before any manager runs, with the injected system database configuration.
   */
  @FunctionalInterface
  public static interface BeforeStart
  {
    void run(DatabaseConnectionConfiguration dbConnectionConfig);
  }
  
  /**
   * Called after all lifecycles have stopped, with the same system database configuration.
   */
  @FunctionalInterface
  public static interface AfterStop
  {
    void run(DatabaseConnectionConfiguration dbConnectionConfig);
  }

  /**
   * Called after startInternal has finished, with the server already marked running and listeners
   * notified.
   */
  @FunctionalInterface
  public static interface AfterStart
  {
    void run();
  }
}
