/*
 * Singleton manager that starts after the system database and search engine services. On start it
 * registers the class persistence service for business data and logs every type still stored in an
 * outdated JSON format; on stop it removes that service again. It also reports on search indices
 * by pairing each type known to persistence with search engine data: listing and paging indices,
 * comparing stored rows with indexed documents, and triggering or checking reindexing. Index names
 * supplied by callers are converted to BusinessDataIndex before being handed to the search engine.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.ivy.application.internal.data.BusinessDataData;
import ch.veltavan.ivy.application.internal.db.DbBusinessDataData;
import ch.veltavan.ivy.business.data.store.migration.BusinessDataJsonFormatMigrator;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataIndex;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataPersistence;
import ch.veltavan.ivy.business.data.store.restricted.ElasticSearchInfo;
import ch.veltavan.ivy.business.data.store.restricted.IBusinessDataManager;
import ch.veltavan.ivy.business.data.store.restricted.IndexInfo;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;
import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.ISystemDatabasePersistencyService;
import ch.veltavan.ivy.searchengine.ISearchEngineManager;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.client.SearchEngineInfo;
import ch.veltavan.log.Logger;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@Singleton
@StartAfter({ISystemDatabasePersistencyService.class, ISearchEngineManager.class})
public class BusinessDataManager extends AbstractManager implements IBusinessDataManager
{
  private static final Logger LOGGER = Logger.getLogger(BusinessDataManager.class);

  // Injected as a provider, so persistence is looked up through get() at each use.
  @Inject private Provider<BusinessDataPersistence> persistenceProvider;
  @Inject private ISystemDatabasePersistencyService persistencyService;
  @Inject private ISearchEngineManager searchEngineManager;
  @Inject private SearchEngineClient searchEngineClient;

  @Override
  public String getName()
  {
    return "Business Data Manager";
  }

  /**
   * start the business data persistency service
   */
  @Override
  protected void doStart()
  {
    // The persistence service is created and started first, and the JSON format check runs only
    // after that.
    ClassPersistencyServiceImplementationFactory.createAndStart(persistencyService, DbBusinessDataData.class);
    checkJsonFormatVersion();
  }

  @Override
  protected void doStop()
  {
    ClassPersistencyServiceImplementationFactory.stopAndRemove(persistencyService, BusinessDataData.class);
  }

  private void checkJsonFormatVersion()
  {
    List<String> outdatedTypes = persistenceProvider.get().readTypesContainingOldFormat(67_000);
    // Outdated data is only logged, with one error per type; startup continues and no conversion
    // happens here.
    for (String type : outdatedTypes)
    {
      LOGGER.error("Found business data objects of type '" + type + "' in an outdated format version. \n" +
              "Please convert them manually by using the '" + BusinessDataJsonFormatMigrator.class.getName() +
              "'");
    }
  }

  @Override
  public boolean shouldStart(IManager.ServerType type)
  {
    // Starts on every server type except ULTRALIGHT.
    return type != IManager.ServerType.ULTRALIGHT;
  }

  @Override
  public List<BusinessDataIndex> getBusinessDataIndices()
  {
    // Builds one index per type known to persistence, using its context and name, in the order
    // returned by types().
    return persistenceProvider.get().types().stream()
            .map (type -> BusinessDataIndex
                    .create(type.context(), type.name()))
            .collect(Collectors.toList());
  }

  @Override
  public BusinessDataIndex getBusinessDataIndex(String context, Class<?> type)
  {
    return BusinessDataIndex.create(context, type);
  }

  /**
   * The search engine starts the server and checks the indices of every index provider, business
   * data included. The JSON format check runs in doStart.
   */
  @Override
  public void boot()
  {
    searchEngineManager.boot();
  }

  @Override
  public ElasticSearchInfo getBusinessDataInfo()
  {
    SearchEngineInfo info = searchEngineManager.info();
    // Copies the cluster name, health and version from the search engine info.
    return new ElasticSearchInfo(info.clusterName(), info.health(), info.version());
  }

  @Override
  public List<IndexInfo> getBusinessDataIndicesInfo(int startIndex, int pageSize)
  {
    // Pages in memory over a freshly built full list; for example, startIndex 20 with pageSize 10
    // returns entries 21 to 30, or fewer if the list is shorter. A negative startIndex or pageSize
    // makes skip or limit throw IllegalArgumentException.
    return getBusinessDataIndices().stream()
            .skip(startIndex)
            .limit(pageSize)
            .map(this::createIndexInfo)
            .collect(Collectors.toList());
  }

  @Override
  public long getBusinessDataIndicesCount()
  {
    // Builds the whole index list just to count it.
    return getBusinessDataIndices().size();
  }

  private IndexInfo createIndexInfo(BusinessDataIndex index)
  {
    // Uses the same prefix, context and type as the index, so countStored can query persistence
    // for exactly this index.
    IndexName indexName = new IndexName(index.prefix(), index.context(), index.type());
    SearchEngineClientIndex clientIndex = searchEngineClient.index(index.toIndexName());
    // When the search engine has no info for the index, store size and health fall back to
    // IndexInfo.UNKNOWN.
    Optional<JsonNode> infoOfIndex = clientIndex.getInfoOfIndex();
    return new IndexInfo(indexName,
            countStored(indexName),
            clientIndex.getNumberOfDocuments(),
            infoOfIndex.map(info -> info.get("store.size").asText()).orElse(IndexInfo.UNKNOWN),
            infoOfIndex.map(info -> info.get("health").asText()).orElse(IndexInfo.UNKNOWN));
  }

  @Override
  public void reindex(IndexName indexName)
  {
    searchEngineManager.reindex(toBusinessDataIndex(indexName).toIndexName());
  }

  @Override
  public boolean isReindexing()
  {
    // True if any business data index is currently being reindexed; false when persistence knows
    // no types.
    return getBusinessDataIndices().stream()
            .anyMatch(index -> searchEngineManager.isReindexing(index.toIndexName()));
  }

  @Override
  public boolean isReindexing(IndexName indexName)
  {
    return searchEngineManager.isReindexing(toBusinessDataIndex(indexName).toIndexName());
  }

  /**
   * Deletes the rows of the business data table and the search indices of their types.
   */
  @Override
  public void clearAllBusinessDataValues()
  {
    persistenceProvider.get().clearAll();
  }

  @Override
  public long countIndexed(IndexName indexName)
  {
    // Counts documents in the search engine index, while countStored counts persisted rows for the
    // same security context and type. Comparing the two shows whether an index lags behind the
    // table.
    return searchEngineClient.index(toBusinessDataIndex(indexName).toIndexName()).getNumberOfDocuments();
  }

  @Override
  public long countStored(IndexName indexName)
  {
    return persistenceProvider.get().countOf(indexName.securityContext(), indexName.getType());
  }

  /**
   * Same prefix, context and type; the search engine's index name puts "businessdata" between
   * context and type. The context is read back from the security context that the name matches.
   */
  private static BusinessDataIndex toBusinessDataIndex(IndexName indexName)
  {
    return new BusinessDataIndex(indexName.getPrefix(), indexName.securityContext().getName(), indexName.getType());
  }

}
