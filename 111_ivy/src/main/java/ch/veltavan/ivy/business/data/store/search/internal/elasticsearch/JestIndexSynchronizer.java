/*
 * Keeps one Elasticsearch index in step with business data through a Jest client. It adds
 * documents in one bulk request, updates single documents, deletes documents or the whole index,
 * and counts documents. Every request goes through execute, which wraps it in a JestOperation.
 * Failures arrive as ElasticsearchException, whose index-not-found and concurrent-modification
 * flags decide what is tolerated.
 */
package ch.veltavan.ivy.business.data.store.search.internal.elasticsearch;

import ch.veltavan.ivy.business.data.store.restricted.BusinessDataSearchIndex;
import ch.veltavan.log.Logger;

import io.searchbox.action.Action;
import io.searchbox.client.JestClient;
import io.searchbox.client.JestResult;
import io.searchbox.core.Bulk;
import io.searchbox.core.Count;
import io.searchbox.core.CountResult;
import io.searchbox.core.Delete;
import io.searchbox.core.Index;
import io.searchbox.indices.DeleteIndex;

import java.util.List;

public class JestIndexSynchronizer
{
  public static final String ASCII_STRING_FIELD_SUFFIX = "ascii";

  public static final int ASCII_STRING_FIELD_MAX_LENGTH = 256;

  private static final Logger LOGGER = Logger.getClassLogger(JestIndexSynchronizer.class);
  private final JestClient client;
  private final IndexName indexName;

  JestIndexSynchronizer(JestClient client, IndexName indexName)
  {
    this.client = client;
    this.indexName = indexName;
  }

  /**
   * All documents go into a single bulk request, so the whole list costs one round trip.
   */
  public void addDocuments(List<BusinessDataSearchIndex.IndexDocument> documents)
  {
    Bulk.Builder bulkBuilder = new Bulk.Builder();
    for (BusinessDataSearchIndex.IndexDocument doc : documents)
    {
      Index addStatement = createAddOrUpdateDocumentStatement(doc);
      bulkBuilder.addAction(addStatement);
    }
    Bulk bulk = bulkBuilder.build();
    execute(bulk, "add documents to index");
  }

  /**
   * A missing index gets exactly one retry after a one-second pause. On either attempt, a
   * concurrent-modification failure is only logged as a warning. Every other failure, including a
   * second missing-index error, is rethrown.
   */
  public void updateDocument(BusinessDataSearchIndex.IndexDocument doc)
  {
    Index updateStatement = createAddOrUpdateDocumentStatement(doc);
    try
    {
      execute(updateStatement, "update index of document");
    }
    catch (ElasticsearchException e)
    {
      // missing index: retry once after a short pause
      if (e.isIndexNotFound())
      {
        sleepOneSecond();
        try
        {
          execute(updateStatement, "update index of document");
          return;
        }
        catch (ElasticsearchException ex)
        {
          if (ex.isConcurrentModificationException())
          {
            LOGGER.warn(ex.getMessage());
            return;
          }
          else
          {
            throw ex;
          }
        }
      }
      else
      {
        if (e.isConcurrentModificationException())
        {
          LOGGER.warn(e.getMessage());
        }
        else
        {
          throw e;
        }
      }
    }
  }

  /**
   * External versioning makes Elasticsearch store the document only if doc.version is higher than
   * the stored version. Writes with the same or an older version are rejected and surface as
   * errors.
   */
  private Index createAddOrUpdateDocumentStatement(BusinessDataSearchIndex.IndexDocument doc)
  {
    return new Index.Builder(doc.json)
            .index(indexName.getName())
            .type(doc.type)
            .setParameter("version", doc.version)
            .setParameter("version_type", "external")
            .id(doc.id + "")
            .build();
  }

  /**
   * An interrupt during the pause becomes a RuntimeException instead of being swallowed.
   */
  private static void sleepOneSecond()
  {
    try
    {
      Thread.sleep(1000);
    }
    catch (InterruptedException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * The type comes from indexName, not from a document, unlike add and update.
   */
  public void deleteDocument(String id)
  {
    Delete delete = new Delete.Builder(id)
            .index(indexName.getName())
            .type(indexName.getTypeName())
            .build();
    execute(delete, "delete document from index");
  }

  /**
   * A missing index counts as already deleted, so repeated calls do not fail.
   */
  public void deleteIndex()
  {
    DeleteIndex deleteIndex = new DeleteIndex.Builder(indexName.getName()).build();
    try
    {
      execute(deleteIndex, "delete search index");
    }
    catch (ElasticsearchException ex)
    {
      if (ex.isIndexNotFound())
      {
        return;
      }
      throw ex;
    }
  }

  /**
   * Both a missing count in the response and a missing index give 0, not an error.
   */
  public long getNumberOfDocuments()
  {
    try
    {
      Count countDocs = new Count.Builder()
            .addIndex(indexName.getName())
            .addType(indexName.getTypeName())
            .build();

      CountResult countRes = execute(countDocs, "get number of indexed '" + indexName.getTypeName() + "' documents");

      if (countRes.getCount() == null)
      {
        return 0;
      }
      return countRes.getCount().longValue();
    }
    catch (ElasticsearchException ex)
    {
      if (ex.isIndexNotFound())
      {
        return 0;
      }
      throw ex;
    }
  }

  private <T extends JestResult> T execute(Action<T> request, String operation)
  {
    return new JestOperation<T>(client, request, operation).execute();
  }

}
