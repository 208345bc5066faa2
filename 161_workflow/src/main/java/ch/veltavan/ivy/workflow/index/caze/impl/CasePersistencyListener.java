/*
 * Pushes case changes into the case index. The base class, created with type "case", collects
 * update events. index() groups the events per security context through the data provider and
 * sends each group to that context's case indexer. delete() removes one case document by its uuid.
 */
package ch.veltavan.ivy.workflow.index.caze.impl;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.index.impl.AbstractPersistencyListener;
import ch.veltavan.ivy.workflow.index.impl.WorkflowIndexer;

import jakarta.inject.Inject;

import java.util.Set;

public class CasePersistencyListener extends AbstractPersistencyListener {

  /**
   * This field is set only in start, so index must not run before start.
   */
  private IndexDataProviderForCase dataProvider;

  @Inject
  public CasePersistencyListener(IWorkflowManager wfManager, ISecurityContextRepository securityContexts,
          WorkflowIndexer wfIndexer) {
    super("case", wfManager, securityContexts, wfIndexer);
  }

  @Override
  public void start() {
    super.start();
    dataProvider = new IndexDataProviderForCase(
            wfManager.getCaseQueryExecutor(),
            wfManager.getTaskQueryExecutor());
  }

  @Override
  protected void index(Set<UpdateDocumentEvent> docEvents) {
    // The map key is a security context id, and the value is the batch of documents for that
    // context.
    var casesPerSecurityContext = dataProvider.readFor(docEvents);
    for (var entry : casesPerSecurityContext.entrySet()) {
      // An id with no matching context throws NoSuchElementException, and the remaining groups of
      // this batch are then not indexed.
      var securityContext = securityContexts.getById(entry.getKey()).orElseThrow();
      wfIndexer.caze(securityContext).update(entry.getValue());
    }
  }

  @Override
  protected void delete(ISecurityContext securityContext, String uuid) {
    wfIndexer.caze(securityContext).delete(uuid);
  }

}
