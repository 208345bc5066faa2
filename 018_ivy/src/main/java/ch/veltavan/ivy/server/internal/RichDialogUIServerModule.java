/*
 * Guice server module for the Rich Dialog UI server type, using BasicServer and a no-op update
 * manager. It picks the web server setup from the HTTP port passed in with the system database
 * configuration.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.server.IServer;
import ch.veltavan.ivy.update.internal.NilUpdateManager;
import ch.veltavan.ivy.update.restricted.IUpdateManager;
import ch.veltavan.ivy.webserver.WebServerConfiguration;

import com.google.inject.binder.AnnotatedBindingBuilder;

public class RichDialogUIServerModule extends ServerModule
{
  private final int httpPort;

  public RichDialogUIServerModule(DatabaseConnectionConfiguration systemDatabaseConnectionConfiguration, int httpPort)
  {
    super(systemDatabaseConnectionConfiguration);
    this.httpPort = httpPort;
  }

  @Override
  protected WebServerConfiguration getWebServiceConfiguration()
  {
    // A positive port selects the first setup and pins it to that port. Zero or a negative port
    // falls back to the second setup, which sets no port.
    if (this.httpPort > 0)
    {
      WebServerConfiguration config = WebServerConfiguration.create(false, true, false, false);
      config.setHttpPort(httpPort);
    	return config;
    }
    else
    {
      return WebServerConfiguration.create(true, true, false, false);
    }
  }

  @Override
  protected Class<? extends IServer> getConcreteServerClass()
  {
    return BasicServer.class;
  }

  @Override
  protected String getServerType()
  {
    return "Rich Dialog UI";
  }

  @Override
  protected void bindUpdateManager(AnnotatedBindingBuilder<IUpdateManager> bindUpdateManager)
  {
    // This server type uses NilUpdateManager, so it does not use the usual update manager.
    bindUpdateManager.to(NilUpdateManager.class);
  }
}
