/*
 * Supplies a REST client for a search engine hosted elsewhere, building it from the config's
 * client factory on first request. Once started, it listens for config changes and replaces the
 * client on each one; stopping unregisters and closes it. Public methods synchronize on the
 * instance so client swaps never interleave.
 */
package ch.veltavan.ivy.searchengine.server.external;

import ch.veltavan.ivy.searchengine.client.JerseyRestClient;
import ch.veltavan.ivy.searchengine.server.ISearchEngineServer;
import ch.veltavan.ivy.searchengine.server.ServerConfig;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/**
 * Search engine server pointing to an external server
 */
@Singleton
public class ExternalServer implements ISearchEngineServer, ServerConfig.Listener
{
  @Inject
  private ServerConfig config;

  private JerseyRestClient client;

  @Override
  public synchronized JerseyRestClient getClient()
  {
    // Also rebuilds after stop, which leaves the client null.
    if (client == null)
    {
      startClient();
    }
    return client;
  }

  @Override
  public synchronized void start()
  {
    config.addListener(this);
  }

  @Override
  public synchronized void stop()
  {
    config.removeListener(this);
    shutdownClient();
  }

  private void startClient()
  {
    this.client = config.clientFactory().create();
  }

  private void shutdownClient()
  {
    if (client != null)
    {
      client.close();
    }
    this.client = null;
  }

  @Override
  public synchronized void configChanged()
  {
    // The old client is closed before the new one is created.
    shutdownClient();
    startClient();
  }

}
