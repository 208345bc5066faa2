/*
 * Guice module for a cluster node. It binds IServer to ClusterServer, names the server type
 * "Cluster" and enables HTTP, HTTPS and AJP in the web configuration. The system database
 * configuration comes from the given supplier, which is read only when the injector asks for it.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

import java.util.function.Supplier;

public class ClusterServerModule extends ServerModule
{
  public ClusterServerModule(Supplier<DatabaseConnectionConfiguration> dbConfigSupplier)
  {
    super(dbConfigSupplier);
  }

  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return ClusterServer.class;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    return WebServerConfiguration.create()
            .enableHttp()
            .enableHttps()
            .enableAjp()
            .toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Cluster";
  }
}
