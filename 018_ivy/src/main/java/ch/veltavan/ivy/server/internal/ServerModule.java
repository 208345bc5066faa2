/*
 * Abstract Guice module shared by every server variant. configure installs the security, request,
 * Java configuration, servlet and BPM execution modules, then binds the server, web server and
 * related services. Subclasses supply the concrete server class, the web configuration and the
 * type name. They may override the hooks for the startup monitor, modifiable checker, update
 * manager, content conversion and web server class. The system database configuration is bound
 * under a name and read from the supplier on demand.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.eclipse.util.IModifiableChecker;
import ch.veltavan.eclipse.util.SilentModifiableChecker;
import ch.veltavan.ivy.bpm.exec.restricted.BpmExecModule;
import ch.veltavan.ivy.datawrapper.ConfiguratorFactory;
import ch.veltavan.ivy.java.restricted.di.JavaConfigurationModule;
import ch.veltavan.ivy.model.value.factory.IWebLinkFactory;
import ch.veltavan.ivy.persistence.db.contentconversion.IDatabaseContentConversion;
import ch.veltavan.ivy.process.IProcessConfiguratorFactory;
import ch.veltavan.ivy.request.restricted.RequestModule;
import ch.veltavan.ivy.request.restricted.WebLinkFactory;
import ch.veltavan.ivy.security.di.SecurityModule;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.update.internal.UpdateManager;
import ch.veltavan.ivy.update.restricted.IUpdateManager;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.WebServerBasic;

import com.google.inject.AbstractModule;
import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.name.Names;
import com.google.inject.servlet.ServletModule;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public abstract class ServerModule extends AbstractModule
{
  /**
   * Both constructors fill this field. A fixed configuration is wrapped in a supplier that always
   * returns it.
   */
  private final Supplier<DatabaseConnectionConfiguration> dbConnectionSupplier;
  
  public ServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration)
  {
    this(() -> systemDatabaseConnectionConfiguration);
  }
  
  public ServerModule(Supplier<DatabaseConnectionConfiguration> supplier)
  {
    this.dbConnectionSupplier = supplier;
  }
  
  @Override
  protected void configure()
  {
    install(new SecurityModule());
    install(new RequestModule());
    install(new JavaConfigurationModule());
    install(new ServletModule());
    install(new BpmExecModule());

    bind(DatabaseConnectionConfiguration.class)
            .annotatedWith(Names.named("ch.veltavan.db.jdbc.SystemDatabaseConnectionConfiguration"))
            .toProvider(() -> this.dbConnectionSupplier.get());
    
    bind(IProcessConfiguratorFactory.class).toInstance(new ConfiguratorFactory());

    // getWebServiceConfiguration is called once during configure, and that single instance is
    // injected wherever WebServerConfiguration is needed.
    bind(WebServerConfiguration.class).toInstance(getWebServiceConfiguration());
    // IServer and IServerLimited link to the same class. For the @Singleton server classes shown,
    // both resolve to one shared instance.
    bind(IServer.class).to(getConcreteServerClass());
    bind(IServerLimited.class).to(getConcreteServerClass());
    // The name is the Server class name plus ".ServerType". For DemoServerModule,
    // "ch.veltavan.ivy.server.internal.Server.ServerType" resolves to "Demo".
    bind(String.class).annotatedWith(Names.named(Server.class.getName()+".ServerType"))
            .toInstance(getServerType());
    // This named monitor is what Server.initServer receives. By default it is a
    // NullProgressMonitor.
    bindProgressMonitor(bind(IProgressMonitor.class)
            .annotatedWith(Names.named("ch.veltavan.ivy.server.internal.ServerStartupProgressMonitor")));
    bindModifiableChecker(bind(IModifiableChecker.class));
    bindUpdateManager(bind(IUpdateManager.class));
    bindDatabaseContentConversion(bind(IDatabaseContentConversion.class));
    bind(IWebLinkFactory.class).to(WebLinkFactory.class);
    bind(Boolean.class)
            .annotatedWith(Names.named(Server.class.getName() + ".ShouldStartBackgroundJobs"))
            .toInstance(Boolean.TRUE);
    // The web server class comes from an overridable hook that defaults to WebServerBasic.
    bind(IWebServer.class).to(getWebServerClass());
  }

  protected void bindUpdateManager(AnnotatedBindingBuilder<IUpdateManager> bindUpdateManager)
  {
    bindUpdateManager.to(UpdateManager.class);
  }

  protected void bindModifiableChecker(AnnotatedBindingBuilder<IModifiableChecker> bindModifiableChecker)
  {
    bindModifiableChecker.to(SilentModifiableChecker.class);
  }

  protected void bindProgressMonitor(LinkedBindingBuilder<IProgressMonitor> bindProgressMonitor)
  {
    bindProgressMonitor.toInstance(new NullProgressMonitor());
  }

  protected abstract String getServerType();

  /**
   * By default IDatabaseContentConversion is left without a target. The demo and embedded modules
   * link it to NoDatabaseContentConversion.
   */
  protected void bindDatabaseContentConversion(AnnotatedBindingBuilder<IDatabaseContentConversion> bindDbContentConversion)
  {
    // noop
  }

  protected abstract Class<? extends IServer> getConcreteServerClass();
  
  protected abstract WebServerConfiguration getWebServiceConfiguration();

  /**
   * Can be overwritten by sub classes to specialize IWebServer type
   * @return webserver class
   */
  protected Class<? extends IWebServer> getWebServerClass()
  {
    return WebServerBasic.class;    
  }
}
