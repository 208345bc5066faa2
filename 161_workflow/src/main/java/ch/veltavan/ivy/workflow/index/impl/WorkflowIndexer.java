/*
 * Hands out task and case indexers bound to one security context; each call creates a new indexer
 * sharing the injected search engine client.
 */
package ch.veltavan.ivy.workflow.index.impl;

import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.index.caze.impl.CaseIndexer;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexer;

import jakarta.inject.Inject;

public class WorkflowIndexer
{
  private final SearchEngineClient esClient;

  @Inject
  public WorkflowIndexer(SearchEngineClient esClient)
  {
    this.esClient = esClient;
  }

  public TaskIndexer task(ISecurityContext securityContext)
  {
    return new TaskIndexer(esClient, securityContext);
  }

  public CaseIndexer caze(ISecurityContext securityContext)
  {
    return new CaseIndexer(esClient, securityContext);
  }

}
