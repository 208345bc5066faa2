/*
 * Indexes ElasticTask documents through AbstractIndexer, converting each with
 * Converter::toIndexDocument, into an index either derived from a security context or given by
 * name unchanged.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.searchengine.client.IndexName;
import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.searchengine.server.ServerConfig;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.index.impl.AbstractIndexer;

public class TaskIndexer extends AbstractIndexer<ElasticTask>
{

  public TaskIndexer(SearchEngineClient esClient, ISecurityContext securityContext)
  {
    super(esClient, toIndexName(securityContext), Converter::toIndexDocument);
  }

  public TaskIndexer(SearchEngineClient esClient, String indexName)
  {
    super(esClient, new IndexName(indexName), Converter::toIndexDocument);
  }

  public static IndexName toIndexName(ISecurityContext securityContext)
  {
    // Example: prefix "ivy" and context "Default" give "ivy-default-task"; only the context name
    // is lowercased, not the prefix.
    return new IndexName(ServerConfig.instance().getIndexNamePrefix() + "-" + securityContext.getName().toLowerCase()
            + "-task");
  }
}
