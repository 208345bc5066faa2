/*
 * Persistent receiver linking a task that waits at a boundary signal event to the signal code
 * pattern it listens for, to the task start used when a matching signal arrives, and, once
 * triggered, to the signaled task that was started. The persistence layer builds instances from
 * handles through the factory. Reads go through the stored data, mostly inside a transaction from
 * tx(). signalReceived writes the started signaled task id inside the caller's transaction.
 * Whether the receiver still waits depends on the same state list the service uses in its queries.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.TaskBoundarySignalEventReceiverData;
import ch.veltavan.ivy.workflow.internal.element.TaskStart;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;
import ch.veltavan.ivy.workflow.signal.ITaskBoundarySignalEventReceiver;

public class TaskBoundarySignalEventReceiver extends PersistentClientObjectWithLongKey<TaskBoundarySignalEventReceiverData> implements ITaskBoundarySignalEventReceiver
{
  private final WorkflowManager workflowManager;

  /**
   * Returns the provider that the persistence children collection calls to wrap each loaded
   * handle; capturing the manager lets every receiver resolve its tasks and task starts.
   */
  public static IPersistentClientObjectProvider<TaskBoundarySignalEventReceiverData, TaskBoundarySignalEventReceiver> factory(WorkflowManager workflowManager)
  {
    return handle -> new TaskBoundarySignalEventReceiver(workflowManager, handle);
  }

  private TaskBoundarySignalEventReceiver(WorkflowManager workflowManager, IPersistentObjectHandle<TaskBoundarySignalEventReceiverData> handle)
  {
    super(workflowManager.getPersistencyService(), TaskBoundarySignalEventReceiverData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public Task getWaitingTask()
  {
    return workflowManager.findTask(getData().getWaitingTaskId());
  }


  @Override
  public SignaledTask getStartedSignaledTask()
  {
    // The signaled task service is reached through the waiting task's workflow context, so this
    // loads the waiting task first; the id it looks up is the one written by signalReceived.
    return tx().executeAndGet(tx -> getSignaledTaskService().get(tx, getData().getStartedSignaledTaskId()));
  }

  @Override
  public SignalCode getSignalPattern()
  {
    return tx().executeAndGet(tx -> SignalCode.of(getData(tx).getSignalCodePattern()));
  }

  void signalReceived(IPersistentTransaction tx, ISignaledTask task)
  {
    // Records which signaled task this signal started, in the same transaction that started it, so
    // the link is stored together with the new task.
    executeDataManipulator(tx, (trans, data) -> data.setStartedSignaledTaskId(task.getId()));
  }

  boolean matchesSignalCode(SignalCode signalCode)
  {
    API.checkParameterNotNull(signalCode, "signalCode");
    // Rejects a null code, then calls matches on the incoming code with this receiver's stored
    // pattern as the argument.
    return signalCode.matches(getSignalPattern());
  }

  private SignaledTaskService getSignaledTaskService()
  {
    return getWaitingTask().getWorkflowContext().signals().getSignaledTaskService();
  }



  @Override
  public TaskStart getSignaledTaskTaskStart()
  {
    return tx().executeAndGet(this::getSignaledTaskTaskStart);
  }

  private TaskStart getSignaledTaskTaskStart(IPersistentTransaction tx)
  {
    return workflowManager.findTaskStart(tx, getData(tx).getSignaledTaskTaskStartId());
  }

  @Override
  public boolean isWaitingForSignal()
  {
    // The receiver counts as waiting only while its task is in one of SIGNAL_SCOPE_TASK_STATES,
    // the same list the service turns into its query filter.
    return TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES.contains(getWaitingTask().getState());
  }

}
