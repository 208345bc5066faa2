/*
 * Keeps each security context's task index in step with task persistence events from
 * AbstractPersistencyListener. Changed tasks are read in bulk, grouped by security context id and
 * written to that context's task indexer, while a deletion removes one document by uuid.
 */
package ch.veltavan.ivy.workflow.index.task.impl;

import ch.veltavan.ivy.searchengine.client.IndexDocument;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.index.impl.AbstractPersistencyListener;
import ch.veltavan.ivy.workflow.index.impl.WorkflowIndexer;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TaskPersistencyListener extends AbstractPersistencyListener {

  private IndexDataProviderForTask dataProvider;

  @Inject
  public TaskPersistencyListener(IWorkflowManager wfManager,
      ISecurityContextRepository securityContexts, WorkflowIndexer wfIndexer) {
    super("task", wfManager, securityContexts, wfIndexer);
  }

  @Override
  public void start() {
    super.start();
    // The data provider is created only here, so index must not run before start.
    dataProvider = new IndexDataProviderForTask(wfManager.getTaskQueryExecutor());
  }

  @Override
  protected void index(Set<UpdateDocumentEvent> docEvents) {
    Map<Long, List<IndexDocument>> taskPerSecurityContext = dataProvider.readFor(docEvents);
    for (Entry<Long, List<IndexDocument>> entry : taskPerSecurityContext.entrySet()) {
      // A context id the repository cannot resolve throws NoSuchElementException, and contexts
      // later in the map are then not updated.
      var securityContext = securityContexts.getById(entry.getKey()).orElseThrow();
      wfIndexer.task(securityContext).update(entry.getValue());
    }
  }

  @Override
  protected void delete(ISecurityContext securityContext, String uuid) {
    wfIndexer.task(securityContext).delete(uuid);
  }
}
