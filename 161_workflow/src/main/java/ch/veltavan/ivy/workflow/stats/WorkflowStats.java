/*
 * Gives aggregation entry points for tasks and cases; current() binds them to the current security
 * context and of() to a given one, both using the shared search engine client.
 */
package ch.veltavan.ivy.workflow.stats;

import ch.veltavan.ivy.searchengine.client.SearchEngineClient;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.stats.impl.WorkflowStatsImpl;

public interface WorkflowStats {

  Stats task();
  Stats caze();

  static WorkflowStats current() {
    return of(ISecurityContext.current());
  }

  static WorkflowStats of(ISecurityContext securityContext) {
    return new WorkflowStatsImpl(SearchEngineClient.instance(), securityContext);
  }
}
