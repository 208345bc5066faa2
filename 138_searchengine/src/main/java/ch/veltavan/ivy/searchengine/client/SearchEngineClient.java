/*
 * Hands out short-lived helpers for admin, search, indexing and aggregation calls, each bound to
 * one index where an index is needed. Every helper gets the WebTarget fetched from the server when
 * it is requested, and nothing here caches a connection. The index helper also receives the
 * manager. Both dependencies are Providers, so they are looked up only when a helper is requested.
 */
package ch.veltavan.ivy.searchengine.client;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.searchengine.client.agg.EsClientAggregation;
import ch.veltavan.ivy.searchengine.manager.impl.SearchEngineManager;
import ch.veltavan.ivy.searchengine.server.ISearchEngineServer;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javax.ws.rs.client.WebTarget;

@Singleton
public class SearchEngineClient
{
  @Inject private Provider<ISearchEngineServer> server;
  @Inject private Provider<SearchEngineManager> manager;

  public SearchEngineClientAdmin admin()
  {
    return new SearchEngineClientAdmin(client());
  }

  public SearchEngineClientSearcher search(IndexName indexName)
  {
    return new SearchEngineClientSearcher(client(), indexName);
  }

  public SearchEngineClientIndex index(IndexName indexName)
  {
    return new SearchEngineClientIndex(client(), indexName, manager.get());
  }

  public EsClientAggregation aggregation(IndexName indexName)
  {
    return new EsClientAggregation(client(), indexName);
  }

  public static SearchEngineClient instance() {
    return DiCore.getGlobalInjector().getInstance(SearchEngineClient.class);
  }

  private WebTarget client()
  {
    return server.get().getClient().webTarget();
  }
}
