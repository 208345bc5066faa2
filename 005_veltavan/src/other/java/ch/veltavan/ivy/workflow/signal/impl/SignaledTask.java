/*
 * Persistent record of a task that a signal started, holding the task id, the signal pattern and
 * the received event id. Each getter resolves its stored value on every call. getReceivedEvent
 * opens its own transaction and reaches the signal event service through the task's workflow
 * context, so it depends on the task being found.
 */
package ch.veltavan.ivy.workflow.signal.impl;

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
   * The persistence layer calls this provider to wrap each loaded handle.
   */
  public static IPersistentClientObjectProvider<SignaledTaskData, SignaledTask> factory(WorkflowManager workflowManager)
  {
    return handle -> new SignaledTask(workflowManager, handle);
  }

  private SignaledTask(WorkflowManager workflowManager, IPersistentObjectHandle<SignaledTaskData> handle)
  {
    super(workflowManager.getPersistencyService(), SignaledTaskData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public Task getTask()
  {
    // The task is looked up by its stored id on each call, with no caching.
    return workflowManager.findTask(getData().getSignaledTaskId());
  }

  @Override
  public SignalCode getPattern()
  {
    return SignalCode.of(getData().getSignalCodePattern());
  }

  @Override
  public SignalEvent getReceivedEvent()
  {
    // The read runs in a fresh transaction, not the caller's.
    return tx().executeAndGet(tx -> getSignalEventService().getSignalEvent(tx, getData().getReceivedSignalEventId()));
  }

  private SignalEventService getSignalEventService()
  {
    return getTask().getWorkflowContext().signals().getSignalEventService();
  }

}
