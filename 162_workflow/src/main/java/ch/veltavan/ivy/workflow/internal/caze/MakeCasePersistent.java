/*
 * Turns a transient initial case into a persisted one inside the given transaction. execute()
 * returns at once if the case is already persistent in tx. Otherwise it stores the case row,
 * creates the task switch event for the case start, copies custom fields and names and
 * descriptions into persistent stores, records a create-case workflow event, and then persists the
 * first task with that switch event. The case object is switched to its persistent handle, custom
 * fields and names only in postCommit commands, so before commit it keeps its transient parts.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.TransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CaseCustomFields;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.localized.db.CaseNamesAndDescriptions;

import java.util.Date;

class MakeCasePersistent {

  private final IPersistentTransaction tx;
  private final Case initialCase;
  private final CaseCustomFields customFields;
  private final CaseNamesAndDescriptions namesAndDescriptions;

  MakeCasePersistent(IPersistentTransaction tx, Case initialCase) {
    this.tx = tx;
    this.initialCase = initialCase;
    customFields = new CaseCustomFields(initialCase);
    namesAndDescriptions = new CaseNamesAndDescriptions(initialCase);
  }

  public void execute() {
    if (initialCase.isPersistent(tx)) {
      return;
    }

    // The case data is read through tx before anything is stored, and this data becomes the new
    // row.
    CaseData data = initialCase.getData(tx);
    createCaseInDatabase(data);
    // The switch event uses the case start timestamp, the same timestamp the create-case event
    // uses below.
    ITaskSwitchEvent taskSwitchEvent = createTaskSwitchEventForCaseStart();
    copyCustomFields();
    copyNamesAndDescriptions();
    addCreateCaseWorkflowEvent();
    // The first task is persisted last, after the case row and its create event exist, and it
    // receives the switch event made for the case start.
    makeInitialTaskPersistent(taskSwitchEvent);
  }

  private void createCaseInDatabase(CaseData data) {
    IPersistentObjectHandle<CaseData> handle = initialCase.getClassPersistencyService().create(tx, data);

    // The transient handle is linked to the uncommitted handle for tx, while the persistent handle
    // is set only after commit.
    IPersistentObjectHandle<CaseData> transientHandle = initialCase.getDataHandle();
    ((TransientObjectHandle)transientHandle).setUncommitedDataHandle(tx, handle);

    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit() {
        initialCase.setPersistentDataHandle(handle);
      }
    });
  }

  private void copyCustomFields() {
    customFields.copyFrom(tx, initialCase.customFields());
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit() {
        initialCase.setPersistentCustomFields(customFields);
      }
    });
  }

  private void copyNamesAndDescriptions() {
    namesAndDescriptions.copyFrom(tx, initialCase.namesAndDescriptions());
    tx.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit() {
        initialCase.setPersistentNamesAndDescriptions(namesAndDescriptions);
      }
    });
  }

  private ITaskSwitchEvent createTaskSwitchEventForCaseStart() {
    var taskStartElement = initialCase.getProcessStartInternal().getTaskStart().getTaskElement();
    Date timestamp = initialCase.getStartTimestamp();
    ITaskSwitchEvent taskSwitchEvent = initialCase.createTaskSwitchEvent(tx, taskStartElement, timestamp);
    return taskSwitchEvent;
  }

  private void addCreateCaseWorkflowEvent() {
    initialCase.workflowEvents().create(tx, initialCase.getStartTimestamp(), WorkflowEventKind.EVENT_CREATE_CASE);
  }

  private void makeInitialTaskPersistent(ITaskSwitchEvent taskSwitchEvent) {
    initialCase.getTransientFirstTaskOfCase().makePersistentInternal(tx, taskSwitchEvent);
  }
}
