package ch.veltavan.ivy.business.data.store.restricted;

import ch.veltavan.ivy.business.data.store.BusinessDataInfo;
import ch.veltavan.ivy.business.data.store.search.internal.ElasticBusinessDataSearchIndex;
import ch.veltavan.ivy.business.data.store.search.restricted.json.ElasticSearchJsonConverter;

import com.google.inject.ImplementedBy;

import java.util.Collection;
import java.util.Map;

/**
 * Guice binds this interface to the Elasticsearch implementation unless another binding is
 * configured.
 */
@ImplementedBy(ElasticBusinessDataSearchIndex.class)
public interface BusinessDataSearchIndex
{

  /**
   * One document for the index of the type named by type. Its json is already in search index
   * form, not raw business data JSON.
   */
  public static class IndexDocument
  {
    public final String id;
    public final long version;
    public final String json;
    public final String type;

    /**
     * The argument order puts type before json, unlike the field order.
     */
    public IndexDocument(String id, long version, String type, String json)
    {
      this.id = id;
      this.version = version;
      this.type = type;
      this.json = json;
    }

  }
  
  /**
   * Updates the document in the BDIT index
   * 
   * @param document business data record to index.
   */
  void update(IndexDocument document);
  
  /**
   * Starts a long running action where aggregates documents
   * and then executes them later in one action
   */
  void startBatchUpdate();
  
  /**
   * Executes the update of all documents previous added
   * since {@link #startBatchUpdate()} has been called
   */
  void executeBatchUpdate();
  
  /**
   * Deletes the document from the BDIT index
   * 
   * @param businessDataId ID of the business data record to remove from index.
   * @param typeName the name of the type to delete from index
   */
  void delete(String businessDataId, String typeName);

  /**
   * Initializes the search index templates.
   */
  void initIndexTemplate();

  /**
   * Clears the index.
   */
  void clear();

  /**
   * Deletes the index, if it exists.
   * 
   * @param typeName the name of the type
   */
  void deleteIndex(String typeName);

  /**
   * Deletes all indices of this type.
   * 
   * @param typeNames the type names
   */
  void deleteIndices(Collection<String> typeNames);
  
  /**
   * Count the number of all indexed business data.
   * 
   * @return the number of all indexed business data
   */
  long countAll();
  
  /**
   * Get the number of indexed documents per type.
   * 
   * @return map with types names as key of all indexes. The values are the number of indexed documents
   *         of this type.
   */
  Map<String, Long> countPerType();

  /**
   * Indicates if the template of this search index was changed.
   * 
   * @return <code>true</code> if the template of this search index was changed.
   */
  boolean isIndexTemplateOutdated();
  
  /**
   * Converts business data JSON to search index JSON.
   * 
   * @param businessDataJson the business data JSON
   * @return the corresponding search index JSONN
   */
  static String toSearchIndexJson(String businessDataJson) {
    return new ElasticSearchJsonConverter().convert(businessDataJson);
  }
  
  /**
   * Builds an index document from a stored record. The raw value goes through toSearchIndexJson,
   * so business data JSON is expected here, not index JSON.
   */
  static IndexDocument toIndexDoc(BusinessDataInfo<?> businessData) {
    return new IndexDocument(
          businessData.getId(),
          businessData.getVersion(),
          businessData.getTypeName(),
          toSearchIndexJson(businessData.getRawValue())
        );
  }
  
}
