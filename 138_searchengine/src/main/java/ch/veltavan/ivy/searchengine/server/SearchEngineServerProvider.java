/*
 * Chooses which ISearchEngineServer implementation the injector builds. ExternalServer is chosen
 * when ServerConfig has a non-blank external URL, otherwise BundledServer.
 */
package ch.veltavan.ivy.searchengine.server;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;
import ch.veltavan.ivy.searchengine.server.bundled.BundledServer;
import ch.veltavan.ivy.searchengine.server.external.ExternalServer;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
public class SearchEngineServerProvider extends AbstractDiBasedSingletonProvider<ISearchEngineServer> {

  @Inject
  private ServerConfig config;

  @Override
  public Class<? extends ISearchEngineServer> getImplementedBy() {
    if (config.isExternalServer()) {
      return ExternalServer.class;
    }
    return BundledServer.class;
  }
}
