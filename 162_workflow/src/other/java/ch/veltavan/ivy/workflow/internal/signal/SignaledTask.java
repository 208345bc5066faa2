/*
 * Wraps one stored signaled-task row and turns its stored values into a task, a signal pattern and
 * the received event. Each getter works from the row's data on every call; getReceivedEvent reads
 * the event in its own transaction through the signal services of the task's workflow context.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignaledTaskData;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;

public class SignaledTask extends PersistentClientObjectWithLongKey<SignaledTaskData> implements ISignaledTask
{
  private final WorkflowManager workflowManager;

  /**
   * Gives the child collection a way to build instances from persistence handles, with the
   * workflow manager bound in.
   */
  public static IPersistentClientObjectProvider<SignaledTaskData, SignaledTask> factory(WorkflowManager workflowManager)
  {
    return (IPersistentObjectHandle<SignaledTaskData> handle) -> new SignaledTask(workflowManager, handle);
  }

  private SignaledTask(WorkflowManager workflowManager, IPersistentObjectHandle<SignaledTaskData> handle)
  {
    super(workflowManager.getPersistencyService(), SignaledTaskData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public Task getTask()
  {
    return workflowManager.findTask(getData().getSignaledTaskId());
  }

  @Override
  public SignalCode getPattern()
  {
    // Builds a new SignalCode from the stored raw pattern on each call.
    return new SignalCode(getData().getSignalCodePattern());
  }

  @Override
  public SignalEvent getReceivedEvent()
  {
    // Runs in a transaction it opens itself, and reaches the event service through getTask, so the
    // stored task must still be found.
    return transaction().executeAndGet(
            transaction -> getSignalEventService().getSignalEvent(transaction, getData().getReceivedSignalEventId()));
  }

  private SignalEventService getSignalEventService()
  {
    return getTask().getWorkflowContext().signals().getSignalEventService();
  }
}
