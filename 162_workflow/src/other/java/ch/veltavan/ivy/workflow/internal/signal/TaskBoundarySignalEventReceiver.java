/*
 * Stores one task boundary signal subscription: the waiting task, the signal code pattern, the
 * task start to launch when a matching signal arrives and, once fired, the signaled task that was
 * started. Instances come only from the factory, which binds the workflow manager used for
 * persistence and to turn stored ids back into tasks and task starts. Reads of stored ids run in
 * their own transaction. signalReceived writes inside the caller's transaction. matchesSignalCode
 * and isWaitingForSignal let the service and receiver decide whether a subscription may still
 * fire.
 */
package ch.veltavan.ivy.workflow.internal.signal;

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

@SuppressWarnings("restriction")
public class TaskBoundarySignalEventReceiver
    extends PersistentClientObjectWithLongKey<TaskBoundarySignalEventReceiverData>
    implements ITaskBoundarySignalEventReceiver
{

  private WorkflowManager workflowManager;

  /**
   * Returns a provider lambda so the persistent children collection can wrap each loaded or
   * created handle in a receiver bound to the same workflow manager.
   */
  public static IPersistentClientObjectProvider<TaskBoundarySignalEventReceiverData, TaskBoundarySignalEventReceiver> factory(
          WorkflowManager workflowManager)
  {
    return (handle) -> new TaskBoundarySignalEventReceiver(workflowManager, handle);
  }

  private TaskBoundarySignalEventReceiver(WorkflowManager workflowManager,
          IPersistentObjectHandle<TaskBoundarySignalEventReceiverData> handle)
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
    // The signaled task service is reached through the waiting task's workflow context, so the
    // waiting task must still be resolvable. The id is only meaningful after signalReceived has
    // stored it.
    return transaction().executeAndGet(transaction -> getSignaledTaskService().get(transaction, getData().getStartedSignaledTaskId()));
  }

  @Override
  public SignalCode getSignalPattern()
  {
    return transaction().executeAndGet(transaction -> {
      final SignalCode signalPattern= new SignalCode(getData(transaction).getSignalCodePattern());
      return signalPattern;
    });
  }

  void signalReceived(IPersistentTransaction transaction, ISignaledTask task)
  {
    // Records which signaled task this subscription started. getAllDestroyedTask in the service
    // joins on this id later.
    executeDataManipulator(transaction, (trans, data) -> data.setStartedSignaledTaskId(task.getId()));
  }

  boolean matchesSignalCode(SignalCode signalCode)
  {
    API.checkParameterNotNull(signalCode, "signalCode");
    // The received concrete code is matched against the stored pattern, not the other way round.
    // Each call reloads the pattern in a new transaction.
    return signalCode.matches(getSignalPattern());
  }

  private SignaledTaskService getSignaledTaskService()
  {
    return getWaitingTask().getWorkflowContext().signals().getSignaledTaskService();
  }

  @Override
  public TaskStart getSignaledTaskTaskStart()
  {
    return transaction().executeAndGet(this::getSignaledTaskTaskStart);
  }

  private TaskStart getSignaledTaskTaskStart(IPersistentTransaction transaction)
  {
    return workflowManager.findTaskStart(transaction, getData(transaction).getSignaledTaskTaskStartId());
  }

  @Override
  public boolean isWaitingForSignal()
  {
    // True only while the waiting task's state is in SIGNAL_SCOPE_TASK_STATES. Any other state,
    // such as an end state, means the boundary event no longer applies.
    return TaskBoundarySignalEventReceiverService.SIGNAL_SCOPE_TASK_STATES.contains(getWaitingTask().getState());
  }

}
