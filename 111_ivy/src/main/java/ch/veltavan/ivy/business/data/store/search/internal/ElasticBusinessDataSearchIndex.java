/*
 * Implements the business data search index on an Elasticsearch server reached through a
 * JestProvider, which is looked up from the global injector on each call. Single updates go
 * straight to the type's index unless the calling thread has started a batch. In that case they
 * are collected per thread and sent as one bulk add when the batch is executed, after which the
 * thread returns to direct mode.
 */
package ch.veltavan.ivy.business.data.store.search.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.business.data.store.restricted.BusinessDataSearchIndex;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestElasticSearchServer;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestIndexSynchronizer;
import ch.veltavan.ivy.business.data.store.search.internal.elasticsearch.JestProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ElasticBusinessDataSearchIndex implements BusinessDataSearchIndex
{

  /**
   * Each thread has its own batch state, so a batch started on one thread does not capture updates
   * made on other threads.
   */
  private static ThreadLocal<BatchControl> batchControl = ThreadLocal.withInitial(() -> new BatchControl());
  
  public void addAll(String typeName, List<IndexDocument> docs)
  {
    jestIndex(typeName).addDocuments(docs);
  }

  @Override
  public void update(IndexDocument document)
  {
    if (document == null)
    {
      return;
    }
    
    BatchControl batchCntrl = batchControl.get();
    if (batchCntrl.isDirectMode())
    {
      jestIndex(document.type).updateDocument(document);
    }
    else
    {
      batchCntrl.addToBatch(document.type, document);
    }
  }
  
  @Override
  public void startBatchUpdate()
  {
    batchControl.get().start();
  }
  
  @Override
  public void executeBatchUpdate()
  {
    batchControl.get().execute(this);
  }
  
  @Override
  public void delete(String businessDataId, String typeName)
  {
    jestIndex(typeName).deleteDocument(businessDataId);
  }

  @Override
  public void initIndexTemplate()
  {
    jestElasticSearchServer().createOrUpdateTemplate();
  }

  @Override
  public void clear()
  {
    jestElasticSearchServer().deleteAllIndices();
    jestElasticSearchServer().deleteTemplate();
  }

  @Override
  public void deleteIndex(String typeName)
  {
    jestIndex(typeName).deleteIndex();
  }

  @Override
  public void deleteIndices(Collection<String> typeNames)
  {
    for (String typeName : typeNames)
    {
      jestIndex(typeName).deleteIndex();
    }
  }
  
  @Override
  public long countAll()
  {
    return jestElasticSearchServer().countDocs();
  }
  
  @Override
  public Map<String, Long> countPerType()
  {
    return jestElasticSearchServer().getNumberOfDocsPerIndex();
  }

  @Override
  public boolean isIndexTemplateOutdated()
  {
    return jestElasticSearchServer().isTemplateOutdated();
  }

  /**
   * Get the number of documents of a type stored in the search index.
   * 
   * @param type
   */
  public long getNumberOfIndexedDocs(Class<?> type)
  {
    return jestIndex(type.getName()).getNumberOfDocuments();
  }
  
  private JestElasticSearchServer jestElasticSearchServer()
  {
    return ((JestProvider)DiCore.getGlobalInjector().getInstance(JestProvider.class)).getElasticSearchServer();
  }
  
  private JestIndexSynchronizer jestIndex(String typeName)
  {
    return ((JestProvider)DiCore.getGlobalInjector().getInstance(JestProvider.class)).getIndexSynchronizer(typeName);
  }
 
  /**
   * Per-thread batch state: it begins in direct mode, start switches it to collecting, and execute
   * sends the collected documents and switches back.
   */
  private static class BatchControl
  {
    private boolean directMode = true;
    private List<IndexDocument> documents;
    private String type;

    public void execute(ElasticBusinessDataSearchIndex index)
    {
      // The state is reset before sending, so the thread is back in direct mode with no pending
      // documents even if addAll throws.
      List<IndexDocument> docs = documents;
      documents = null;
      String typeName = type;
      type = null;
      directMode = true;
      index.addAll(typeName, docs);
    }

    public boolean isDirectMode()
    {
      return directMode;
    }
    
    public void addToBatch(String typeName, IndexDocument doc)
    {
      if (directMode)
      {
        throw new IllegalStateException("Calls to method addToBatch only allowed if batch mode is active");
      }
      // A batch holds documents of one type only, because execute sends them all to a single
      // type's index. The first document added fixes that type.
      if (type != null && !type.equals(typeName))
      {
        throw new IllegalStateException("Calls to method addToBatch only allowed with the same type as before");
      }
      documents.add(doc);
      type = typeName;
    }
    
    public void start()
    {
      directMode = false;
      documents = new ArrayList<>();
    }
  }
  
}
