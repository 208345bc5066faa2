/*
 * Defines a search engine server that can be started, stopped and asked for a REST client. Guice
 * creates it through SearchEngineServerProvider, and instance() fetches it from the global
 * injector.
 */
package ch.veltavan.ivy.searchengine.server;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.searchengine.client.JerseyRestClient;

import com.google.inject.ProvidedBy;

@ProvidedBy(SearchEngineServerProvider.class)
public interface ISearchEngineServer {

  JerseyRestClient getClient();

  void start();

  void stop();

  static ISearchEngineServer instance() {
    return DiCore.getGlobalInjector().getInstance(ISearchEngineServer.class);
  }
}
