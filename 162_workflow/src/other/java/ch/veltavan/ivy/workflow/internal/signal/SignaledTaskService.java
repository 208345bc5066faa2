/*
 * Creates and looks up the records that link a task started by a signal to the pattern that
 * matched and to the received event. All access goes through one child collection of SignaledTask
 * objects, in the caller's transaction.
 */
package ch.veltavan.ivy.workflow.internal.signal;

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
  private PersistentClientObjectChildren<SignaledTaskData, ISignaledTask, SignaledTask> signaledTasks;

  public SignaledTaskService(WorkflowContext workflowContext)
  {
    // Unlike the signal event collection, this one gets a null scope instead of the security
    // system id.
    signaledTasks = new PersistentClientObjectChildren<>(
            SignaledTask.factory(workflowContext.getWorkflowManager()),
            workflowContext
                    .getWorkflowManager()
                    .getSignaledTaskPersistencyService(),
            null);
  }

  public SignaledTask create(IPersistentTransaction transaction, ITask newTask, SignalCode signalCodePattern,
          ISignalEvent receivedSignalEvent)
  {
    // Stores the new task's id, the raw pattern and the received event's id, so both the task and
    // the event must already have ids.
    SignaledTaskData signaledTaskData = new SignaledTaskData(newTask.getId(), signalCodePattern.getRawCode(),
            receivedSignalEvent.getId());
    
    return (SignaledTask) signaledTasks.createChild(transaction, signaledTaskData);
  }

  /**
   * A null id returns null without running a query.
   */
  public SignaledTask get(IPersistentTransaction transaction, Long taskId)
  {
    if (taskId == null)
    {
      return null;
    }
    return (SignaledTask) signaledTasks.find(transaction).byId(taskId);
  }

  /**
   * An equality filter on the received-event column returns every task started by one event, for
   * example one task per matching start element, or an empty list when there are none.
   */
  public List<ISignaledTask> findForEventId(IPersistentTransaction transaction, Long signalEventId)
  {
    PersistentQuery triggeredTasksQuery = PersistentQuery
            .newBuilder()
            .filter(DbSignaledTaskData.COLUMN_RECEIVED_SIGNAL_EVENT_ID, RelationalOperator.EQUAL, signalEventId)
            .toQuery();
    
    return signaledTasks.find(transaction).withQuery(triggeredTasksQuery).execute().getResultList();
  }
}
