/*
 * Implementations are chosen by ElasticsearchServerProvider. start receives the sanity checker,
 * and getClient returns the client for the server currently in use.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.SanityChecker;

import com.google.inject.ProvidedBy;

import io.searchbox.client.JestClient;

 /**
 * Used to control the lifecycle of the Elasticsearch Server.
 *
 */
@ProvidedBy(ElasticsearchServerProvider.class)
public interface IElasticsearchServer
{
  JestClient getClient();
  void start(SanityChecker sanityCheck, boolean hasBusinessData);
  void stop() throws Exception;
}
