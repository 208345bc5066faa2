package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestElasticSearchServer;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.SanityChecker;
import ch.veltavan.log.Logger;

import io.searchbox.client.JestClient;

import java.io.IOException;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connects to an external server without managing any process. The client is null before start()
 * and after stop().
 */
@Singleton
class ExternalServer implements IElasticsearchServer, ServerConfig.Listener
{
  private static final Logger LOGGER = Logger.getLogger(ExternalServer.class);

  @Inject
  private ServerConfig config;
  private JestClient client;

  @Override
  public synchronized JestClient getClient()
  {
    return client;
  }

  @Override
  public void start(SanityChecker sanityCheck, boolean hasBusinessData)
  {
    // Registered before the client is created, so credential changes made while waiting still
    // replace the client. The lock is not held while waiting, so such a change need not wait.
    synchronized (this)
    {
      config.addListener(this);
      startClient();
    }

    // Each connection test uses the current client, the one a credential change has replaced.
    Supplier<JestElasticSearchServer> esServer = () -> new JestElasticSearchServer(getClient(), config.getIndexNamePrefix());
    new ElasticsearchReadyWaiter(esServer, config.getServerUrl(), config.getExternalServerBootTimeoutSeconds())
      .waitUntilAvailable();

    sanityCheck.check(getClient(), config.getIndexNamePrefix());
  }

  @Override
  public synchronized void stop()
  {
    config.removeListener(this);
    shutdownClient();
  }

  private void startClient()
  {
    client = config.getJestClientFactory().create();
  }

  private void shutdownClient()
  {
    if (client != null)
    {
      try
      {
        client.close();
      }
      catch (IOException ex)
      {
        LOGGER.debug("Could not stop jest client", ex);
      }
      client = null;
    }
  }

  /**
   * Runs when the user name or password changes. Because it is synchronized, getClient() never
   * sees the null left between shutdown and restart.
   */
  @Override
  public synchronized void configChanged()
  {
    shutdownClient();
    startClient();
  }
}
