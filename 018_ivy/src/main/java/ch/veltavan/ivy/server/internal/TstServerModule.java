/*
 * Server module for tests: it picks TstServer as the server class, a web server with only HTTP and
 * with free-port search, and the type label "Test". A constructor flag decides whether the
 * inherited web server class is used or MockWebServer replaces it.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;
import ch.veltavan.ivy.webserver.internal.MockWebServer;

/**
 * A configurable Test server
 */
public class TstServerModule extends ServerModule
{
  /**
   * Fixed at construction. When false, a mock web server is used.
   */
  private final boolean enableWebserver;
  
  public TstServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration, boolean enableWebServer)
  {
    super(systemDatabaseConnectionConfiguration);
    this.enableWebserver = enableWebServer;
  }

  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return TstServer.class;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    // Free ports are searched for, so test servers can run next to each other without fixed-port
    // clashes.
    return WebServerConfiguration.create().searchFreePorts().enableHttp().toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Test";
  }

  @Override
  protected Class<? extends IWebServer> getWebServerClass()
  {
    if (enableWebserver)
    {
      return super.getWebServerClass();
    }
    else
    {
      // Without a real web server, HTTP is configured but nothing actually listens.
      return MockWebServer.class;
    }
  }
}
