/*
 * Creates and finds signaled-task records. A record is built from the new task's id, the raw
 * pattern and the received event's id, and get looks a record up by task id. findForEventId lists
 * every task that one signal event started.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;
import ch.veltavan.ivy.workflow.internal.db.DbSignaledTaskData;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.logicalexpression.RelationalOperator;

import java.util.List;

public class SignaledTaskService
{

  private final PersistentClientObjectChildren<SignaledTaskData, ISignaledTask, SignaledTask> signaledTasks;

  public SignaledTaskService(WorkflowContext workflowContext)
  {
    // The null third argument means these records are not bound to a security system id, unlike
    // the events in SignalEventService.
    signaledTasks = new PersistentClientObjectChildren<>(SignaledTask.factory(workflowContext.getWorkflowManager()),
            workflowContext.getWorkflowManager().getSignaledTaskPersistencyService(), null);
  }

  public SignaledTask create(IPersistentTransaction tx, ITask newTask, SignalCode signalCodePattern,
          ISignalEvent receivedSignalEvent)
  {
    // The task's id comes first, and get finds records by it, so the task must already be
    // persistent.
    SignaledTaskData signaledTaskData = new SignaledTaskData(newTask.getId(),
            signalCodePattern.getRawCode(),
            receivedSignalEvent.getId());
    return signaledTasks.createChild(tx, signaledTaskData);
  }

  public SignaledTask get(IPersistentTransaction tx, Long taskId)
  {
    // A null id skips the lookup and yields null.
    if (taskId == null)
    {
      return null;
    }
    return signaledTasks.find(tx).byId(taskId);
  }

  public List<ISignaledTask> findForEventId(IPersistentTransaction tx, Long signalEventId)
  {
    // Filters by equality on the received event column, and the result list is empty when the
    // event started no tasks.
    PersistentQuery triggeredTasksQuery = PersistentQuery.newBuilder()
            .filter(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, RelationalOperator.EQUAL,
                    signalEventId)
            .toQuery();

    return signaledTasks.find(tx).withQuery(triggeredTasksQuery).execute().getResultList();
  }

}
