/*
 * Server module for the standard setup: it picks StandardServer as the server class, a web server
 * with HTTP, HTTPS and AJP enabled, and the type label "Standard". The database configuration is
 * passed on as a supplier.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

import java.util.function.Supplier;

/**
 * A configurable default ivy server
 */
public class StandardServerModule extends ServerModule
{
  public StandardServerModule(Supplier<DatabaseConnectionConfiguration> dbConfigSupplier)
  {
    // The supplier goes to the parent module unchanged and is not called here.
    super(dbConfigSupplier);
  }

  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return StandardServer.class;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    return WebServerConfiguration.create().enableHttp().enableHttps().enableAjp().toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Standard";
  }
}
