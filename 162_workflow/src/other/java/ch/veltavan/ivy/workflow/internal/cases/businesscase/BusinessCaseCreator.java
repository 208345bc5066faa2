package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.CaseKind;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

/**
 * Creates a new business case from an initial case. The initial case's data is copied with a fresh
 * key, no business case id, no end timestamp and no business runtime, and kind BUSINESS. The copy
 * is created as a child through the initial case's manager. Custom fields and names and
 * descriptions are then copied within the given transaction, and a create event is recorded on the
 * new case. The initial case itself is not modified here.
 */
public class BusinessCaseCreator
{

  private final Case initialCase;

  public BusinessCaseCreator(Case initialCase)
  {
    this.initialCase = initialCase;
  }

  public Case create(IPersistentTransaction transaction)
  {
    CaseData initialCaseData = (CaseData) initialCase.getData();
    CaseData businessCaseData = cloneDataWithoutKey(initialCaseData);
    // The new case has to exist before the copies and the event below, because they are attached
    // to it.
    Case businessCase = (Case) initialCase.getManager().getCases().createChild(businessCaseData);
    // Copying needs the transaction, so the copied fields belong to the same unit of work as the
    // creation event.
    businessCase.customFields().copyFrom(transaction, initialCase.customFields());
    businessCase.namesAndDescriptions().copyFrom(transaction, initialCase.namesAndDescriptions());
    businessCase.workflowEvents().create(transaction, WorkflowEventKind.EVENT_CREATE_CASE);
    return businessCase;
  }

  private CaseData cloneDataWithoutKey(CaseData initialCaseData)
  {
    CaseData businessCaseData = new CaseData(
            null, // primary key should be new for the new created business case
            initialCaseData.getProcessModelId(), 
            null, //businessCaseId not set 
            CaseKind.BUSINESS, 
            initialCaseData.getSecuritySystemId(), 
            initialCaseData.getApplicationId(), 
            initialCaseData.getTaskStartId(), 
            initialCaseData.getActivatorId(), 
            initialCaseData.getCreatorId(), 
            null, 
            initialCaseData.getEnvironment(), 
            initialCaseData.getStartTimestamp(), 
            null, // end timestamp should be null
            initialCaseData.getBusinessCalendar(), 
            initialCaseData.getWorkingTime(), 
            null, // business runtime not set
            initialCaseData.getState(), 
            initialCaseData.getPriority(), 
            initialCaseData.getStage(), 
            initialCaseData.getOwnerId(),
            initialCaseData.getCategory());
    return businessCaseData;
  }

}
