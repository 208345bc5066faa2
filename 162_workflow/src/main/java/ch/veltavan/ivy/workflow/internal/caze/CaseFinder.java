/*
 * Looks up a case by UUID or numeric id, first by a database query in the given transaction and
 * then among the transient cases held in memory by the workflow sessions of the context's security
 * context. Both public finders hand a pair of lookups to load, which returns the first non-null
 * hit or null.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.db.DbCaseData;

import java.util.function.Function;
import java.util.function.Supplier;

public class CaseFinder
{
  private final WorkflowContext wfContext;

  public CaseFinder(WorkflowContext wfContext)
  {
    this.wfContext = wfContext;
  }

  public Case find(IPersistentTransaction tx, String uuid)
  {
    return this.load(
            () -> wfContext.getCases().find(tx).withFilter(DbCaseData.COLUMN_UUID, uuid).any(),
            session -> session.findTransientCase(uuid));
  }

  public Case find(IPersistentTransaction tx, long caseId)
  {
    return this.load(
            () -> wfContext.getCases().find(tx).byId(caseId),
            session -> session.findTransientCase(caseId));
  }

  Case load(Supplier<Case> viaDb, Function<WorkflowSession, Case> viaMemory)
  {
    Case caze = viaDb.get();
    // A database hit is accepted only when it belongs to this very workflow context, checked by
    // identity; a case from another context is dropped and the in-memory search runs instead.
    if (caze != null && caze.getWorkflowContext() == wfContext)
    {
      return caze;
    }
    // fall back to the transient cases held by the sessions of this security context
    for (ISession session : wfContext.getSecurityContext().sessions().all())
    {
      // The cast is needed because findTransientCase is called on the concrete session type.
      WorkflowSession wfSession = (WorkflowSession)IWorkflowSession.of(session);
      caze = viaMemory.apply(wfSession); // takes cheap, in memory
      if (caze != null)
      {
        return caze;
      }
    }
    return null;
  }

}
