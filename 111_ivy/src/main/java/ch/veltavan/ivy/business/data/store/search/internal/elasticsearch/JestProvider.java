package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.IElasticsearchServer;
import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.ServerConfig;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * One shared provider. Every call builds a fresh JestIndex or JestSearcher, and nothing is cached.
 */
@Singleton
public class JestProvider
{
  /**
   * Resolved on each call, so the client is taken from the server as it is at that moment.
   */
  @Inject
  private Provider<IElasticsearchServer> server;

  @Inject
  private ServerConfig config;

  /**
   * Provide a searcher to search the full text index
   * @param context the name of the target context
   * @param type the type of business data class to search for
   * @return a JestSearcher
   */
  public JestSearcher getSearcher(String context, Class<?> type)
  {
    // Builds the index name from the class, while getIndex builds it from a type name string.
    IndexName indexName = new IndexName(this.config.getIndexNamePrefix(), context, type);
    return new JestSearcher(this.server.get().getClient(), indexName);
  }

  /**
   * Provide an index access to index documents
   * @param context identify the index/search context
   * @param typeName identify the type of index to search in
   * @return a JestIndex to persist documents
   */
  public JestIndex getIndex(String context, String typeName)
  {
    IndexName indexName = new IndexName(this.config.getIndexNamePrefix(), context, typeName);
    return getIndex(indexName);
  }

  public JestIndex getIndex(IndexName indexName)
  {
    return new JestIndex(this.server.get().getClient(), indexName);
  }

  /**
   * For callers outside injection. Returns the singleton from the global injector.
   */
  public static JestProvider instance()
  {
    return DiCore.getGlobalInjector().getInstance(JestProvider.class);
  }
}
