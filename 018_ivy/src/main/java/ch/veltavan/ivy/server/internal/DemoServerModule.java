/*
 * Guice module for DemoServer with type "Demo". It enables HTTP and HTTPS with free-port search,
 * and it binds database content conversion to the variant that performs none. The system database
 * configuration is fixed at construction.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.persistence.db.contentconversion.IDatabaseContentConversion;
import ch.veltavan.ivy.persistence.db.contentconversion.NoDatabaseContentConversion;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

import com.google.inject.binder.AnnotatedBindingBuilder;

public class DemoServerModule extends ServerModule
{
  public DemoServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration)
  {
    super(systemDatabaseConnectionConfiguration);
  }

  @Override
  protected void bindDatabaseContentConversion(AnnotatedBindingBuilder<IDatabaseContentConversion> bindDbContentConversion)
  {
    // Overrides the base hook, which leaves IDatabaseContentConversion without a target, and links
    // it to NoDatabaseContentConversion.
    bindDbContentConversion.to(NoDatabaseContentConversion.class);
  }
  
  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return DemoServer.class;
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
    return "Demo";
  }
}
