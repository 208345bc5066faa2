/*
 * Blocks startup until the Elasticsearch server at uri answers a connection test, or throws once
 * timeout seconds have passed. testConnection returns null on success and an exception otherwise.
 * The supplier is called for every test, so each test uses whatever client it supplies at that
 * moment.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestElasticSearchServer;
import ch.veltavan.util.WaitUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

class ElasticsearchReadyWaiter
{
  private final Supplier<JestElasticSearchServer> esServer;
  private final String uri;
  private final int timeout;

  ElasticsearchReadyWaiter(Supplier<JestElasticSearchServer> esServer, String uri, int timeout)
  {
    this.esServer = esServer;
    this.uri = uri;
    this.timeout = timeout;
  }

  void waitUntilAvailable()
  {
    try
    {
      if (esServer.get().testConnection() != null)
      {
        System.out.println("Could not reach external elasticsearch server [" + uri + "]. Waiting (max. " + timeout + "s) ...");
        WaitUtil.await(() -> esServer.get().testConnection() == null, timeout, TimeUnit.SECONDS, null, 250);
        System.out.println("");
      }
    }
    catch (TimeoutException ex)
    {
      System.out.println("");
      // Tests the connection once more so that the latest failure becomes the cause of the thrown
      // exception.
      var exception = esServer.get().testConnection();
      throw new RuntimeException("Could not reach external Elasticsearch " + uri + " server during startup in " + timeout + "s", exception);
    }
  }
}
