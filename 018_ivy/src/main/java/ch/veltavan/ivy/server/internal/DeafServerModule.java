/*
 * Guice module for the plain Server with type "Deaf". Its web configuration calls none of the
 * enable methods the other modules use, and the system database configuration is fixed when the
 * module is constructed.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

public class DeafServerModule extends ServerModule
{
  public DeafServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration)
  {
    super(systemDatabaseConnectionConfiguration);
  }
  
  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return Server.class;
  }
  
  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    return WebServerConfiguration.create().toWebServerConfiguration();
  }

  @Override
  protected String getServerType()
  {
    return "Deaf";
  }  
}
