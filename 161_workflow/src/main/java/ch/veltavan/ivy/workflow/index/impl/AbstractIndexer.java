/*
 * Wraps one search engine index for objects of type T. The index name is fixed at construction,
 * and each operation resolves the index again from the shared client. add turns its object into an
 * IndexDocument through the supplied converter before writing it.
 */
package ch.veltavan.ivy.workflow.index.impl;

import ch.veltavan.ivy.searchengine.SearchEngineException;
import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.client.SearchEngineClientIndex;
import ch.veltavan.ivy.searchengine.client.agg.EsClientAggregation;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.ivy.security.ISecurityContext;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

public abstract class AbstractIndexer<T>
{
  private final SearchEngineClient esClient;
  private final IndexName indexName;
  private final ObjConverter<T> converter;

  protected AbstractIndexer(SearchEngineClient esClient, String indexName, ObjConverter<T> converter)
  {
    this(esClient, new IndexName(indexName), converter);
  }

  protected AbstractIndexer(SearchEngineClient esClient, IndexName indexName, ObjConverter<T> converter)
  {
    this.esClient = esClient;
    this.indexName = indexName;
    this.converter = converter;
  }

  public static IndexName toIndexName(ISecurityContext securityContext)
  {
    // For example, an index prefix ivy and a security context named Default give ivy-default-case.
    return new IndexName(ServerConfig.instance().getIndexNamePrefix() + "-" + securityContext.getName().toLowerCase() + "-case");
  }

  public long count()
  {
    return index().getNumberOfDocuments();
  }

  public JsonNode find(String uuid)
  {
    return index().read(uuid);
  }

  public void add(T object)
  {
    var doc = converter.toIndexDocument(object);
    try
    {
      index().updateDocument(doc);
    }
    catch (SearchEngineException ex)
    {
      // A concurrent-modification failure of the update is swallowed, so add returns normally;
      // every other search engine error is rethrown.
      if (!ex.isConcurrentModificationException())
      {
        throw ex;
      }
    }
  }

  public void update(List<IndexDocument> documents)
  {
    // Unlike add, the documents are passed through unconverted and no error is caught.
    index().addDocuments(documents);
  }

  public SearchEngineClientIndex index()
  {
    return esClient.index(indexName);
  }

  public EsClientAggregation aggs()
  {
    return esClient.aggregation(indexName);
  }

  public void delete(String uuid)
  {
    index().deleteDocument(uuid);
  }

  public void clear()
  {
    // Removes the whole index, not just its documents.
    index().deleteIndex();
  }

  public interface ObjConverter<T>
  {
    IndexDocument toIndexDocument(T caze);
  }
}
