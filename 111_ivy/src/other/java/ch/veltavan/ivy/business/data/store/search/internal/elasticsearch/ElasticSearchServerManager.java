/*
 * Lifecycle manager for business data backed by Elasticsearch. boot checks the stored JSON format
 * and then starts the injected server with a sanity checker and a flag for existing data. The
 * IBusinessDataManager methods build IndexName values from the persisted types and the configured
 * prefix. They compare stored counts from persistence with indexed counts from JestIndex, pass
 * reindexing to the reindexer, and create a new JestElasticSearchServer on the shared client for
 * each cluster-level call.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.business.data.store.migration.BusinessDataJsonFormatMigrator;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.ElasticSearchInfo;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.business.data.store.restricted.IndexInfo;
import ch.veltavan.ivy.business.data.store.search.internal.BusinessDataSearchReindexer;
import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.IElasticsearchServer;
import ch.veltavan.ivy.business.data.store.search.restricted.elasticsearch.server.ServerConfig;
import ch.veltavan.ivy.lifecycle.IAsyncStarting;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.log.Logger;

import com.google.gson.JsonObject;

import io.searchbox.client.JestClient;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

@Singleton
public class ElasticSearchServerManager extends AbstractManager implements IBusinessDataManager, IAsyncStarting
{
  private static final Logger LOGGER = Logger.getLogger(ElasticSearchServerManager.class);

  @Inject
  private Provider<BusinessDataPersistence> persistenceProvider;
  @Inject
  private BusinessDataSearchReindexer reindexer;
  @Inject
  private ServerConfig config;
  @Inject
  private IElasticsearchServer server;

  @Override
  public String getName()
  {
    return "Business Data Manager";
  }

  @Override
  protected void doStart(SubMonitor progress) throws Exception
  {
    // nothing to do
  }

  @Override
  public void boot()
  {
    // Runs before the server starts, so outdated types are reported first. It only logs, so boot
    // continues.
    checkJsonFormatVersion();
    SanityChecker sanityCheck = new SanityChecker(persistenceProvider.get(), reindexer);
    server.start(sanityCheck, hasBusinessData());
  }

  private boolean hasBusinessData()
  {
    if (persistenceProvider.get().countAll() > 0)
    {
      return true;
    }
    return false;
  }

  private void checkJsonFormatVersion()
  {
    // Each type the persistence layer returns for format 67000 is logged as an error telling how
    // to convert it manually. Nothing is converted here.
    List<String> outdatedTypes = persistenceProvider.get().readTypesContainingOldFormat(67000);
    for (String type : outdatedTypes)
    {
      LOGGER.error(new StringBuilder()
        .append("Found business data objects of type '")
        .append(type).append("' in an outdated format version. \n")
        .append("Please convert them manually by using the '")
        .append(BusinessDataJsonFormatMigrator.class.getName()).append("'")
        .toString());
    }
  }

  @Override
  protected void doStop(SubMonitor progress) throws Exception
  {
    server.stop();
  }

  // IBusinessDataManager

  @Override
  public ElasticSearchInfo getBusinessDataInfo()
  {
    return getElasticsearchServer().getInfo();
  }

  @Override
  public List<IndexName> getBusinessDataIndices()
  {
    // One IndexName per persisted type. This gives aliases without suffix, in the order
    // persistence returns the types.
    return persistenceProvider.get().types().stream()
            .map(this::getBusinessDataIndex)
            .collect(Collectors.toList());
  }

  @Override
  public IndexName getBusinessDataIndex(String context, Class<?> type)
  {
    return new IndexName(getIndexPrefix(), context, type);
  }

  private IndexName getBusinessDataIndex(BusinessDataPersistence.Type type)
  {
    return new IndexName(getIndexPrefix(), type.context(), type.name());
  }

  @Override
  public List<IndexInfo> getBusinessDataIndicesInfo(int startIndex, int pageSize)
  {
    // Paging is applied in memory after listing every type. For example startIndex 10 and pageSize
    // 5 give entries 10 to 14, and fewer if the list is shorter.
    return getBusinessDataIndices().stream()
            .skip(startIndex)
            .limit(pageSize)
            .map(this::createIndexInfo)
            .collect(Collectors.toList());
  }

  @Override
  public long getBusinessDataIndicesCount()
  {
    return getBusinessDataIndices().size();
  }

  /**
   * Each call queries the cluster separately. When the index info is absent, store size and health
   * fall back to "unknown".
   */
  private IndexInfo createIndexInfo(IndexName index)
  {
    JestIndex jestIndex = new JestIndex(server.getClient(), index);
    Optional<JsonObject> infoOfDocuments = jestIndex.getInfoOfDocuments();
    return new IndexInfo(index,
            countStored(index),
            jestIndex.getNumberOfDocuments(),
            infoOfDocuments.map(info -> info.get("store.size").getAsString()).orElse("unknown"),
            infoOfDocuments.map(info -> info.get("health").getAsString()).orElse("unknown"));
  }

  @Override
  public void reindex(IndexName indexName)
  {
    reindexer.start(indexName);
  }

  @Override
  public boolean isReindexing()
  {
    return this.reindexer.isRunning();
  }

  @Override
  public boolean isReindexing(IndexName indexName)
  {
    return this.reindexer.isRunning(indexName);
  }

  public void deleteIndices()
  {
    getElasticsearchServer().deleteAllIndices();
  }

  @Override
  public void clearAllBusinessDataValues()
  {
    persistenceProvider.get().clearAll();
  }

  private String getIndexPrefix()
  {
    return config.getIndexNamePrefix();
  }

  @Override
  public Class<? extends ILifecycle> dependsOn()
  {
    return IApplicationConfigurationManager.class;
  }

  @Override
  public long countIndexed(IndexName indexName)
  {
    return new JestIndex(server.getClient(), indexName).getNumberOfDocuments();
  }

  @Override
  public long countStored(IndexName indexName)
  {
    // Resolving the security context throws if no context matches the index's context name.
    return persistenceProvider.get().countOf(indexName.securityContext(), indexName.getType());
  }

  /**
   * A new lightweight wrapper on each call, sharing the server's client and the current configured
   * prefix.
   */
  public JestElasticSearchServer getElasticsearchServer()
  {
    return new JestElasticSearchServer(server.getClient(), getIndexPrefix());
  }

  public JestClient getJestClient()
  {
    return server.getClient();
  }
}
