/*
 * Creates a business case from an initial case. It copies the initial case's data into a new
 * record of kind BUSINESS with a fresh UID and no key, end timestamp or business runtime. It
 * creates the case through the case manager, copies custom fields and names and descriptions in
 * tx, and logs a create event on the new case.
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
    Case businessCase = (Case) initialCase.getManager().getCases().createChild(businessCaseData);
    businessCase.customFields().copyFrom(tx, initialCase.customFields());
    businessCase.namesAndDescriptions().copyFrom(tx, initialCase.namesAndDescriptions());
    businessCase.workflowEvents().create(tx, WorkflowEventKind.EVENT_CREATE_CASE);
    return businessCase;
  }

  /**
   * Working time, state, business state, priority, stage and category are carried over, while the
   * key is left null and the modification timestamp is set to now.
   */
  private CaseData cloneDataWithoutKey(CaseData data)
  {
    return new CaseData(null,
        UUIDFactory.create() /* UID */,
        null,
        CaseKind.BUSINESS,
        data.getSecuritySystemId(),
        data.getApplicationId(),
        data.getTaskStartId(),
        data.getCreatorId(),
        null,
        data.getStartTimestamp(),
        null /* endTimestamp */,
        new Date() /* modification timestamp */,
        data.getBusinessCalendar(),
        data.getWorkingTime(),
        null /* businessRuntime */,
        data.getState(),
        data.getState().getBusinessState(),
        data.getPriority(),
        data.getStage(),
        data.getCategory());
  }
}
