/*
 * Lightweight server module: it picks BasicServer as the server class, a web server configuration
 * with no protocol enabled, and the type label "Ultralight".
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

/**
 * A configurable Ultralight server
 */
public class UltralightServerModule extends ServerModule
{
  public UltralightServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration)
  {
    super(systemDatabaseConnectionConfiguration);
  }

  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return BasicServer.class;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    // Nothing is enabled on the builder, so the result carries only the builder's defaults.
    return WebServerConfiguration.create().toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Ultralight";
  }
}
