/*
 * Guice module for EclipseEmbeddedServer with type "Eclipse Embedded", using HTTP and HTTPS with
 * free-port search. Unlike the base defaults, it injects the caller's progress monitor as the
 * named startup monitor and the caller's modifiable checker. It also links database content
 * conversion to NoDatabaseContentConversion. The system database configuration is read from the
 * supplier only when the injector needs it.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.eclipse.util.IModifiableChecker;
import ch.veltavan.ivy.persistence.db.contentconversion.IDatabaseContentConversion;
import ch.veltavan.ivy.persistence.db.contentconversion.NoDatabaseContentConversion;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.LinkedBindingBuilder;

import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A module that prepares the server
 * in designer embedded mode
 */
public class EclipseEmbeddedServerModule extends ServerModule
{  
  /**
   * Bound under the ServerStartupProgressMonitor name that Server.initServer requests, so server
   * initialisation reports progress to the caller's monitor instead of the base
   * NullProgressMonitor.
   */
  private final IProgressMonitor monitor;
  private final IModifiableChecker modifiableChecker;
  
  public EclipseEmbeddedServerModule(Supplier<DatabaseConnectionConfiguration> dbConnectionConfigSupplier, IProgressMonitor monitor, IModifiableChecker modifiableChecker)
  {
    super(dbConnectionConfigSupplier);    
    this.monitor = monitor;
    this.modifiableChecker = modifiableChecker;
  }
  
  @Override
  protected void bindProgressMonitor(LinkedBindingBuilder<IProgressMonitor> bindProgressMonitor)
  {
    // toInstance binds this exact object, and Guice rejects a null instance, so the constructor
    // must receive a non-null monitor and checker.
    bindProgressMonitor.toInstance(this.monitor);
  }
  
  @Override
  protected void bindModifiableChecker(AnnotatedBindingBuilder<IModifiableChecker> bindModifiableChecker)
  {
    // Replaces the base default of SilentModifiableChecker with the checker supplied by the
    // caller.
    bindModifiableChecker.toInstance(this.modifiableChecker);
  }
    
  @Override
  protected void bindDatabaseContentConversion(AnnotatedBindingBuilder<IDatabaseContentConversion> bindDbContentConversion)
  {
    bindDbContentConversion.to(NoDatabaseContentConversion.class);
  }
  
  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return EclipseEmbeddedServer.class;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    return WebServerConfiguration.create()
            .searchFreePorts()
            .enableHttp()
            .enableHttps()
            .toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Eclipse Embedded";
  }
}
