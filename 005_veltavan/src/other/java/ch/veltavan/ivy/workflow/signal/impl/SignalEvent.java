/*
 * Wraps one stored signal event record, reads its fields from SignalEventData and resolves stored
 * ids into live objects through the WorkflowManager. Lookups that need the signal services first
 * find the workflow context from the record's security system id, then run in a transaction of
 * this persistent object. Created tasks come from signaled task records, and destroyed tasks come
 * from the boundary receiver service. Signal data is deserialized under Sudo with the current
 * project's class loader when there is one.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.application.project.Project;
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
   * Provider the persistence layer can use to turn a handle into a SignalEvent bound to this
   * manager.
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
    var rawPid = getData().getSentByProcessElementPid();
    if (rawPid != null) {
      return PID.of(rawPid);
    }
    return null;
  }

  @Override
  public Task getSentByTask() {
    var taskId = getData().getSentByTaskId();
    if (taskId != null) {
      return workflowManager.findTask(taskId.longValue());
    }
    return null;
  }

  @Override
  public IUser getSentByUser() {
    // Cast to IUser, so a sender id that resolves to a security member of another type would throw
    // ClassCastException. getSentByUserName below instead falls back to null when no internal
    // member is found.
    return (IUser) workflowManager.getSecurityManager().securityMembers().findById(getData().getSentById());
  }

  @Override
  public String getSentByUserName() {
    return workflowManager.getSecurityManager().securityMembers().findInternalById(getData().getSentById())
        .map(IInternalSecurityMember::getName)
        .orElse(null);
  }

  @Override
  public List<ITask> getCreatedTasks() {
    List<ISignaledTask> signalTasks = getSignaledTasks();
    // Maps each signaled task record to its task, keeping the order returned by findForEventId.
    return signalTasks.stream().map(ISignaledTask::getTask).collect(Collectors.toList());
  }

  private List<ISignaledTask> getSignaledTasks() {
    BpmSignalService signalService = getSignalService();
    SignaledTaskService signaledTaskService = signalService.getSignaledTaskService();
    return tx().executeAndGet(tx -> signaledTaskService.findForEventId(tx, getId()));
  }

  private BpmSignalService getSignalService() {
    return getWorkflowContext().signals();
  }

  private WorkflowContext getWorkflowContext() {
    // The context is chosen by the security system id stored with the event rather than taken from
    // the caller, so the services used belong to the event's own context.
    return workflowManager.findWorkflowContextBySecuritySystemId(getData().getSecuritySystemId());
  }

  @Override
  public Object getSignalData() {
    return Sudo.get(() -> tx().executeAndGet(
                            tx -> getSignalService().getSignalEventService().getSignalData(tx, getId(), getClassLoader()))
    );
  }

  private ClassLoader getClassLoader() {
    // Without a current project, the class loader of this class is used to deserialize the signal
    // data.
    var project = Project.current();
    if (project != null) {
      return workflowManager.getClassLoader(project);
    }
    return SignalEvent.class.getClassLoader();
  }

  @Override
  public List<ITask> getDestroyedTasks() {
    return tx().executeAndGet(
        tx -> getSignalService().getTaskBoundarySignalEventReceiverService().getAllDestroyedTask(tx, this)
    );
  }

}
