/*
 * Turns a transient initial case into stored records within one transaction. execute does nothing
 * if the case is already persistent. Otherwise it inserts the case data, creates the task switch
 * event for the case start, and copies custom fields and names and descriptions into
 * database-backed holders. It then records a create-case workflow event and persists the first
 * task with that switch event. The in-memory case is pointed at the new handle and holders only in
 * postCommit callbacks, so a rolled-back transaction leaves it transient.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;
import ch.veltavan.ivy.workflow.ITaskSwitchEvent;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.TransientObjectHandle;
import ch.veltavan.ivy.workflow.internal.custom.field.db.CaseCustomFields;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.ivy.workflow.internal.localized.db.CaseNamesAndDescriptions;

class MakeCasePersistent
{
  private final IPersistentTransaction transaction;
  private final Case initialCase;

  /**
   * Database-backed holders built from the case up front, filled by the copy steps and handed to
   * the case only after commit.
   */
  private final CaseCustomFields customFields;
  private final CaseNamesAndDescriptions namesAndDescriptions;

  MakeCasePersistent(IPersistentTransaction transaction, Case initialCase)
  {
    this.transaction = transaction;
    this.initialCase = initialCase;
    customFields = new CaseCustomFields(initialCase);
    namesAndDescriptions = new CaseNamesAndDescriptions(initialCase);
  }

  /**
   * Makes the initial case and its related objects persistent
   */
  public void execute()
  {
    if (!initialCase.isPersistent(transaction))
    {
      CaseData data = initialCase.getData(transaction);
      createCaseInDatabase(data);
      // The switch event is created first because the first task is made persistent with it at the
      // end.
      ITaskSwitchEvent taskSwitchEvent = createTaskSwitchEventForCaseStart();
      copyCustomFields();
      copyNamesAndDescriptions();
      addCreateCaseWorkflowEvent();
      makeInitialTaskPersistent(taskSwitchEvent);
    }
  }

  private void createCaseInDatabase(CaseData data)
  {
    // Setting the uncommitted handle on the transient handle lets later steps in this same
    // transaction read the new case record before commit.
    final IPersistentObjectHandle<CaseData> handle = initialCase.getClassPersistencyService().create(transaction, data);
    ((TransientObjectHandle) initialCase.getDataHandle()).setUncommitedDataHandle(transaction, handle);
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit()
      {
        initialCase.setPersistentDataHandle(handle);
      }
    });
  }

  private void copyCustomFields()
  {
    customFields.copyFrom(transaction, initialCase.customFields());
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit()
      {
        initialCase.setPersistentCustomFields(customFields);
      }
    });
  }

  private void copyNamesAndDescriptions()
  {
    namesAndDescriptions.copyFrom(transaction, initialCase.namesAndDescriptions());
    transaction.executeCommand(new PersistentTransactionCommand()
    {
      @Override
      public void postCommit()
      {
        initialCase.setPersistentNamesAndDescriptions(namesAndDescriptions);
      }
    });
  }

  private ITaskSwitchEvent createTaskSwitchEventForCaseStart()
  {
    ITaskSwitchEvent taskSwitchEvent = initialCase.createTaskSwitchEvent(transaction, initialCase.getProcessStartInternal().getTaskStart().getTaskElement(), initialCase.getStartTimestamp());
    return taskSwitchEvent;
  }

  private void addCreateCaseWorkflowEvent()
  {
    initialCase.workflowEvents().create(transaction, initialCase.getStartTimestamp(), WorkflowEventKind.EVENT_CREATE_CASE);
  }

  private void makeInitialTaskPersistent(ITaskSwitchEvent taskSwitchEvent)
  {
    initialCase.getTransientFirstTaskOfCase().makePersistentInternal(transaction, taskSwitchEvent);
  }
}
