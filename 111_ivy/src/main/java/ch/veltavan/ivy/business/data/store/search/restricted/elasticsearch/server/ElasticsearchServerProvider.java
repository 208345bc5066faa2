/*
 * Lets dependency injection choose the server implementation: ExternalServer when an external
 * server URL is configured, otherwise BundledServer.
 */
package ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server;

import ch.veltavan.di.restricted.AbstractDiBasedSingletonProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
class ElasticsearchServerProvider extends AbstractDiBasedSingletonProvider<IElasticsearchServer>
{
  @Inject
  private ServerConfig config;

  @Override
  public Class<? extends IElasticsearchServer> getImplementedBy()
  {
    if (config.isExternalServer())
    {
      return ExternalServer.class;
    }
    return BundledServer.class;
  }
}
