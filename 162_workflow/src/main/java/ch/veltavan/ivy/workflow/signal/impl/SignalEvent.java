/*
 * Persistent client view of one sent signal, backed by SignalEventData read through its handle.
 * Scalar getters read the stored data directly, while the task and user getters resolve stored ids
 * through the workflow and security managers. Signaled tasks, signal data and destroyed tasks are
 * fetched on each call. To do so, the code finds this event's workflow context from its stored
 * security system id, takes that context's BpmSignalService, and queries the matching service
 * inside a transaction.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.restricted.IInternalSecurityMember;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.internal.Task;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.data.SignalEventData;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.ISignaledTask;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class SignalEvent extends PersistentClientObjectWithLongKey<SignalEventData> implements ISignalEvent {
  private final WorkflowManager workflowManager;

  /**
   * Returns a provider that wraps a persistent handle in a SignalEvent bound to this manager.
   */
  public static IPersistentClientObjectProvider<SignalEventData, SignalEvent> factory(WorkflowManager workflowManager) {
    return handle -> new SignalEvent(workflowManager, handle);
  }

  private SignalEvent(WorkflowManager workflowManager, IPersistentObjectHandle<SignalEventData> handle) {
    super(workflowManager.getPersistencyService(), SignalEventData.class, handle);
    this.workflowManager = workflowManager;
  }

  @Override
  public SignalCode getSignalCode() {
    return SignalCode.of(getData().getSignalCode());
  }

  @Override
  public Date getSentTimestamp() {
    return getData().getSentTimestamp();
  }

  @Override
  public PID getSentByProcessElementId() {
    String rawPid = getData().getSentByProcessElementPid();
    if (rawPid != null) {
      return PID.of(rawPid);
    }
    return null;
  }

  @Override
  public Task getSentByTask() {
    Long taskId = getData().getSentByTaskId();
    if (taskId != null) {
      return workflowManager.findTask(taskId);
    }
    return null;
  }

  @Override
  public IUser getSentByUser() {
    // The cast to IUser assumes the sender id refers to a user. getSentByUserName instead takes
    // the name of any internal security member found, and yields null when none is found.
    return (IUser) workflowManager.getSecurityManager().securityMembers()
            .findById(getData().getSentById());
  }

  @Override
  public String getSentByUserName() {
    return workflowManager.getSecurityManager().securityMembers()
        .findInternalById(getData().getSentById())
        .map(IInternalSecurityMember::getName)
        .orElse(null);
  }

  @Override
  public List<ITask> getCreatedTasks() {
    List<ISignaledTask> signalTasks = getSignaledTasks();
    return signalTasks.stream().map(ISignaledTask::getTask).collect(Collectors.toList());
  }

  private List<ISignaledTask> getSignaledTasks() {
    BpmSignalService signalService = getSignalService();
    SignaledTaskService signaledTaskService = signalService.getSignaledTaskService();
    // Each call runs a new query for signaled tasks with this event's id; getCreatedTasks maps
    // them to their tasks.
    return tx().executeAndGet(tx -> signaledTaskService.findForEventId(tx, getId()));
  }

  private BpmSignalService getSignalService() {
    return getWorkflowContext().signals();
  }

  private WorkflowContext getWorkflowContext() {
    return workflowManager.findWorkflowContextBySecuritySystemId(getData().getSecuritySystemId());
  }

  @Override
  public Object getSignalData() {
    // Signal data is read under Sudo. It uses the class loader of the current process model
    // version when one is set, otherwise this class's own loader.
    return Sudo.get(() -> tx().executeAndGet(tx -> getSignalService().getSignalEventService().getSignalData(tx, getId(), getClassLoader())));
  }

  private ClassLoader getClassLoader() {
    IProcessModelVersion pmv = IProcessModelVersion.current();
    if (pmv != null) {
      return workflowManager.getClassLoader(pmv);
    }
    return SignalEvent.class.getClassLoader();
  }

  @Override
  public List<ITask> getDestroyedTasks() {
    // Destroyed tasks come from the boundary receiver service, which is passed this event itself
    // rather than its id.
    return tx().executeAndGet(tx -> getSignalService().getTaskBoundarySignalEventReceiverService().getAllDestroyedTask(tx, this));
  }

}
