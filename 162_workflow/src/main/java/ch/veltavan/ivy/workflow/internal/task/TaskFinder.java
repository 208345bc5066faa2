/*
 * Finds a task by uuid or by id for one workflow context. It looks first in the database within
 * the given transaction. If nothing is stored, it searches the transient tasks held by the open
 * sessions of that context.
 */
package ch.veltavan.ivy.workflow.internal.task;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowSession;
import ch.veltavan.ivy.workflow.internal.db.DbTaskData;

import java.util.function.Function;
import java.util.function.Supplier;

public class TaskFinder
{

  private final WorkflowContext wfContext;

  public TaskFinder(WorkflowContext wfContext)
  {
    this.wfContext = wfContext;
  }

  public Task find(IPersistentTransaction tx, String uuid)
  {
    return load(() -> wfContext.getTasks().find(tx).withFilter(DbTaskData.COLUMN_UUID, uuid).any(),
            session -> session.findTransientTask(uuid));
  }

  public Task find(IPersistentTransaction tx, long taskId)
  {
    return load(() -> wfContext.getTasks().find(tx).byId(taskId),
            session -> session.findTransientTask(taskId));
  }

  private Task load(Supplier<Task> viaDb, Function<WorkflowSession, Task> viaMemory)
  {
    Task task = viaDb.get();
    if (task != null)
    {
      // A stored task that belongs to another workflow context is reported as not found, and the
      // session search is skipped.
      if (task.getWorkflowContext() == wfContext)
      {
        return task;
      }
      return null;
    }

    // not persisted yet: look for a transient task in the open sessions
    for (ISession session : wfContext.getSecurityContext().sessions().all())
    {
      // Each open session of the security context is turned into its workflow session, and the
      // first session holding the task wins.
      var wfSession = (WorkflowSession) IWorkflowSession.of(session);
      task = viaMemory.apply(wfSession);
      if (task != null)
      {
        return task;
      }
    }

    return null;
  }

}
