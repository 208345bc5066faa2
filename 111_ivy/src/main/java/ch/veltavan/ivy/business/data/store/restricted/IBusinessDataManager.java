package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.internal.BusinessDataManager;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.IndexName;
import ch.veltavan.ivy.business.data.store.search.restricted.json.ElasticSearchJsonConverter;
import ch.veltavan.ivy.manager.IManager;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Manager which stores the business datas in an ElasticSearch server and stay in sync with the
 * underlying data source.
 */
@ImplementedBy(BusinessDataManager.class)
public interface IBusinessDataManager extends IManager
{

  /**
   * If set to {@code true} it is possible to prevent the recreation of the Elasticsearch indices.
   * If set to a different value, set to null or not set at all the indices are always recreated.
   */
  public static final String SUPPRESS_INDEX_RECREACTION_SYSTEM_PROPERTY = "ch.veltavan.ivy.business.data.store.SuppressIndexRecreaction";

  /**
   * Returns server-level data (cluster name, health, version), not a BusinessDataInfo entry.
   */
  ElasticSearchInfo getBusinessDataInfo();

  /**
   * Pages through the indices; getBusinessDataIndicesCount gives the total to page against.
   */
  List<IndexInfo> getBusinessDataIndicesInfo(int from, int count);
  /**
   * Provides the total number of known business data indices.
   *
   * @return number of known business data indices
   */
  public long getBusinessDataIndicesCount();

  List<BusinessDataIndex> getBusinessDataIndices();

  /**
   * The JSON migrator calls this with the current security context name and the migrated class.
   */
  BusinessDataIndex getBusinessDataIndex(String context, Class<?> type);

  long countStored(IndexName index);

  long countIndexed(IndexName index);

  /**
   * The JSON migrator logs this as asynchronous and does not wait for it.
   */
  void reindex(IndexName index);

  boolean isReindexing();
  /**
   * Checks one index, where the overload without arguments takes no index at all.
   */
  boolean isReindexing(IndexName index);

  void boot();

  /**
   * Deletes all Business Data and their indices.
   */
  void clearAllBusinessDataValues();

  /**
   * Resolved through the injector. BusinessDataManager is the implementation unless the
   * binding is changed.
   */
  static IBusinessDataManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IBusinessDataManager.class);
  }

  /**
   * Converts business data JSON into JSON suitable for search
   * by {@link ElasticSearchJsonConverter#convert(String)}.
   * 
   * @param businessDataJson must be in BusinessData-JSON-format compatible
   *                        to {@link ElasticSearchJsonConverter#convert(String)} 
   * @return JSON suitable for the search index
   */
  static String toSearchIndexJson(String businessDataJson)
  {
    // A new converter is created on every call.
    return new ElasticSearchJsonConverter().convert(businessDataJson);
  }
}
