/*
 * Central signal entry point for one workflow context: it owns the per-context signal services and
 * hands out the receivers and history views. Sending runs as Sudo inside one transaction. It first
 * creates a SignalEvent for the current task, session user and process element. It then passes
 * that event to each registered receiver in list order: start events first, then task boundaries.
 * The fluent SignalSender collects data and the persistence flag and calls back into the
 * three-argument send.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.ITransactionExecutable;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.ivy.workflow.internal.WorkflowContext;
import ch.veltavan.ivy.workflow.restricted.signal.SignalDefinition;
import ch.veltavan.ivy.workflow.signal.IBpmSignalSender;
import ch.veltavan.ivy.workflow.signal.IBpmSignalService;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.util.ArrayList;
import java.util.List;

public class BpmSignalService implements IBpmSignalService {

  private final WorkflowContext workflowContext;
  private final TaskBoundarySignalEventReceiverService taskBoundarySignalEventReceiverService;
  private final SignalEventService signalEventService;
  private final SignaledTaskService signaledTaskService;
  private final StartSignalEventElementService startSignalEventElementService;
  /**
   * During send, receivers are notified in insertion order. Both receivers are added once in the
   * constructor, and the list is never changed afterwards.
   */
  private final List<ISignalReceiver> signalReceivers = new ArrayList<>();
  private final BpmSignalReceivers receivers;
  private final BpmSignalHistory history;

  public BpmSignalService(WorkflowContext workflowContext) {
    this.workflowContext = workflowContext;
    this.taskBoundarySignalEventReceiverService = new TaskBoundarySignalEventReceiverService(workflowContext);
    this.startSignalEventElementService = new StartSignalEventElementService(workflowContext);
    this.signalEventService = new SignalEventService(workflowContext);
    this.signaledTaskService = new SignaledTaskService(workflowContext);
    this.signalReceivers.add(new StartEventSignalReceiver(this.startSignalEventElementService));
    this.signalReceivers.add(new TaskBoundarySignalReceiver(taskBoundarySignalEventReceiverService));
    this.receivers = new BpmSignalReceivers(workflowContext);
    this.history = new BpmSignalHistory(workflowContext, signaledTaskService);
  }

  @Override
  public IBpmSignalSender create() {
    return new SignalSender(this);
  }

  @Override
  public void send(String signalCode) {
    send(SignalCode.of(signalCode));
  }

  @Override
  public void send(SignalCode signalCode) {
    send(signalCode, null);
  }

  @Override
  public void send(SignalCode signalCode, Object signalData) {
    // The two-argument form passes makeTaskPersistent as true, so send(String) and
    // send(SignalCode) also pass true. A SignalSender from create() passes false unless
    // makeCurrentTaskPersistent was called.
    send(signalCode, signalData, true);
  }

  public void send(SignalCode signalCode, Object signalData, boolean makeTaskPersistent) {
    // Event creation and every receiver callback share one transaction, so each receiver gets the
    // event created just before it. The lambda returns null only because executeAndGet needs a
    // value.
    Sudo.run(() -> execute(tx -> {
      SignalEvent signalEvent = createSignalEvent(tx, signalCode, signalData, makeTaskPersistent);
      for (ISignalReceiver receiver : signalReceivers) {
        receiver.receiveSignal(tx, signalEvent);
      }
      return null;
    }));
  }

  @Override
  public BpmSignalReceivers receivers() {
    return this.receivers;
  }

  @Override
  public BpmSignalHistory history() {
    return this.history;
  }

  public void createTaskSignalEvents(IPersistentTransaction tx, List<ITask> activeTasks, SignalDefinition signalDefinition) {
    SignalCode codePattern = signalDefinition.codePattern();
    // Rejects an invalid pattern, or one containing macros, before any receiver is created, so no
    // task gets a receiver when this check fails. The IllegalArgumentException message includes
    // the raw code.
    if (!codePattern.isValid() || codePattern.hasMacro()) {
      throw new IllegalArgumentException("The signal code must be valid and must not contain macros: "+codePattern.getRawCode());
    }
    for (ITask task : activeTasks) {
      taskBoundarySignalEventReceiverService.create(tx, task, signalDefinition);
    }
  }

  public TaskBoundarySignalEventReceiverService getTaskBoundarySignalEventReceiverService() {
    return this.taskBoundarySignalEventReceiverService;
  }

  SignalEventService getSignalEventService() {
    return signalEventService;
  }

  SignaledTaskService getSignaledTaskService() {
    return signaledTaskService;
  }

  private SignalEvent createSignalEvent(IPersistentTransaction tx, SignalCode signalCode, Object eventObject, boolean makeTaskPersistent) {
    ITask currentTask = ITask.current();
    IWorkflowSession currentWfSession = IWorkflowSession.current();
    // With no current workflow session the user is null. The current task and the process element
    // PID are passed on as found, null included.
    IUser currentUser = currentWfSession == null ? null : currentWfSession.getSessionUser();
    PID currentProcessElementPid = getCurrentProcessElementPid();
    return (SignalEvent) signalEventService.create(tx, currentTask, currentUser, currentProcessElementPid, signalCode, eventObject, makeTaskPersistent);
  }

  private PID getCurrentProcessElementPid() {
    // Reads the value stored under the thread-local key processElement. The cast assumes that
    // value is a PID or null.
    return (PID) IvyThreadContext.getIvyThreadLocalValue("processElement");
  }

  private <T> T execute(ITransactionExecutable<T> executable) {
    return workflowContext.getWorkflowManager().getPersistencyService().tx().executeAndGet(executable);
  }

  public void deleteAllSignals(IPersistentTransaction tx) {
    signalEventService.deleteAll(tx);
  }

  /**
   * Mutable fluent builder. Each send reuses the current data and flag, so one instance can send
   * several signals with the same settings.
   */
  private static class SignalSender implements IBpmSignalSender {
    private final BpmSignalService signalService;
    private Object data;
    private boolean makeTaskPersistent = false;

    private SignalSender(BpmSignalService signalService) {
      this.signalService = signalService;
    }

    @Override
    public IBpmSignalSender data(Object signalData) {
      this.data = signalData;
      return this;
    }

    @Override
    public IBpmSignalSender makeCurrentTaskPersistent() {
      makeTaskPersistent = true;
      return this;
    }

    @Override
    public void send(String signalCode) {
      send(SignalCode.of(signalCode));
    }

    @Override
    public void send(SignalCode signalCode) {
      signalService.send(signalCode, data, makeTaskPersistent);
    }
  }
}
