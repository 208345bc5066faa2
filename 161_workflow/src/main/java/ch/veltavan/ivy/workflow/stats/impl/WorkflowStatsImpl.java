/*
 * Hands out statistics views over tasks and over cases, both backed by one shared search engine
 * client and security context. Each call to task() or caze() builds a fresh WorkflowIndexer from
 * the client, takes its indexer scoped to the security context and wraps it in the matching Stats
 * implementation, so nothing is cached between calls.
 */
package ch.veltavan.ivy.workflow.stats.impl;

import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.index.caze.impl.CaseIndexer;
import ch.veltavan.ivy.workflow.index.impl.WorkflowIndexer;
import ch.veltavan.ivy.workflow.index.task.impl.TaskIndexer;
import ch.veltavan.ivy.workflow.stats.Stats;
import ch.veltavan.ivy.workflow.stats.WorkflowStats;
import ch.veltavan.ivy.workflow.stats.caze.impl.CaseStatsImpl;
import ch.veltavan.ivy.workflow.stats.task.impl.TaskStatsImpl;

/**
 * provides access to the Stats-interface for working with tasks and cases
 */
public class WorkflowStatsImpl implements WorkflowStats
{
  private final SearchEngineClient esClient;
  private final ISecurityContext securityContext;

  public WorkflowStatsImpl(SearchEngineClient esClient, ISecurityContext securityContext)
  {
    this.esClient = esClient;
    this.securityContext = securityContext;
  }

  @Override
  public Stats task()
  {
    TaskIndexer indexer = new WorkflowIndexer(esClient).task(securityContext);
    return new TaskStatsImpl(indexer);
  }

  @Override
  public Stats caze()
  {
    CaseIndexer indexer = new WorkflowIndexer(esClient).caze(securityContext);
    return new CaseStatsImpl(indexer);
  }
}
