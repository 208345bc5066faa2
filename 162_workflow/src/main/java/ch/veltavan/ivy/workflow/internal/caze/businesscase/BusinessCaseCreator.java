/*
 * Builds a new business case from an initial case in three steps. It copies most of the initial
 * case's data into fresh CaseData of kind BUSINESS, creates it through the case manager, copies
 * custom fields and names and descriptions, and records a create event in the given transaction.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.data.CaseData;
import ch.veltavan.util.uuid.UUIDFactory;

import java.util.Date;

public class BusinessCaseCreator
{
  private final Case initialCase;

  public BusinessCaseCreator(Case initialCase)
  {
    this.initialCase = initialCase;
  }

  public Case create(IPersistentTransaction tx)
  {
    CaseData initialCaseData = initialCase.getData();
    CaseData businessCaseData = cloneDataWithoutKey(initialCaseData);
    // The new case is created from the cloned data before the fields are copied, because the
    // copies are made onto the created Case.
    Case businessCase = initialCase.getManager().getCases().createChild(businessCaseData);

    businessCase.customFields().copyFrom(tx, initialCase.customFields());
    businessCase.namesAndDescriptions().copyFrom(tx, initialCase.namesAndDescriptions());
    businessCase.workflowEvents().create(tx, WorkflowEventKind.EVENT_CREATE_CASE);
    return businessCase;
  }

  /**
   * Passes null as the first argument, a new UUID, kind BUSINESS and the current time. It copies
   * the initial case's calendar, working time, state, business state derived from that state,
   * priority, stage and category. Several other fields are left null.
   */
  private CaseData cloneDataWithoutKey(CaseData data)
  {
    return new CaseData(null, data.getProcessModelId(), UUIDFactory.create(), null, CaseKind.BUSINESS,
            data.getSecuritySystemId(), data.getApplicationId(), data.getTaskStartId(), data.getCreatorId(),
            null, data.getStartTimestamp(), null, new Date(), data.getBusinessCalendar(), data.getWorkingTime(), null,
            data.getState(), data.getState().getBusinessState(), data.getPriority(),
            data.getStage(), data.getCategory());
  }
}
