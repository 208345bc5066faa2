/*
 * Polls the admin client's getInfo every 400 ms for up to one minute, and the first non-null
 * answer ends the wait. Each exception thrown by getInfo is stored and overwrites the previous
 * one, so after a TimeoutException lastException reports the latest failure.
 */
package ch.veltavan.ivy.searchengine.client;

import ch.veltavan.util.wait.WaitUtil;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

final class SearchEngineReady
{
  private final SearchEngineClientAdmin esClient;
  private Exception lastException;

  SearchEngineReady(SearchEngineClientAdmin esManager)
  {
    this.esClient = esManager;
  }

  void waitOnReady() throws TimeoutException
  {
    new WaitUtil(this::isReady)
            .timeout(Duration.ofMinutes(1))
            .interval(Duration.ofMillis(400))
            .start();
  }
  
  Exception lastException()
  {
    return lastException;
  }

  private boolean isReady()
  {
    try
    {
      var info = esClient.getInfo();
      if (info != null)
      {
        return true;
      }
      return false;
    }
    catch (Exception ex)
    {
      lastException = ex;
      return false;
    }
  }
}
