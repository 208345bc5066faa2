/*
 * Turns a standalone case into a sub case of an existing business case. execute first checks both
 * cases and throws on the first rule that fails. It then updates the business case: it may ensure
 * it is running, reopen it or extend its end timestamp and business runtime, add the sub case's
 * working time and set kind BUSINESS, writing the result in tx. Finally it moves the sub case's
 * tasks to the business case id and returns the sub case data with kind SUB and the new business
 * case id.
 */
package ch.veltavan.ivy.workflow.internal.caze.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPeristentClientObjectDataManipulator;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.CaseKind;
import ch.veltavan.ivy.workflow.internal.caze.CaseStateSetter;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.EnumSet;

public class AttachToBusinessCase implements IPeristentClientObjectDataManipulator<CaseData>
{
  /**
   * Sub case states that require the business case to be ensured running before it is changed.
   */
  private final static EnumSet<CaseState> ENSURE_BC_RUNNING_SUB_CASE_STATES = EnumSet.of(CaseState.RUNNING, CaseState.DONE, CaseState.DESTROYED);
  private final WorkflowManager wfManager;
  private final Case subCase;
  private final long businessCaseId;

  public AttachToBusinessCase(WorkflowManager wfManager, Case subCase, long businessCaseId)
  {
    this.wfManager = wfManager;
    this.subCase = subCase;
    this.businessCaseId = businessCaseId;
  }

  @Override
  public CaseData execute(IPersistentTransaction tx, CaseData caseData)
  {
    // A case that is not itself a business case already belongs to one, so it cannot be attached
    // again.
    if (!subCase.isBusinessCase())
    {
      throw new IllegalStateException("Case " + subCase.getId() + " is already attached to a business case.");
    }

    if (subCase.getId() == businessCaseId)
    {
      throw new IllegalArgumentException("Cannot attach case " + subCase.getId() + " to itself.");
    }

    if (!subCase.subCases().getAll().isEmpty())
    {
      throw new IllegalStateException("Case " + subCase.getId() + " already has sub cases.");
    }

    Case businessCase = (Case) wfManager.getCases().find().byId(businessCaseId);
    if (businessCase == null)
    {
      throw new IllegalArgumentException("No business case with the given businessCaseId " + businessCaseId
              + " found.");
    }

    if (!subCase.getSecurityContext().equals(businessCase.getSecurityContext()))
    {
      throw new IllegalArgumentException("The case with given businessCaseId " + businessCaseId
              + " does not belong to the same security context as this case.");
    }

    if (!businessCase.isBusinessCase())
    {
      throw new IllegalArgumentException("The case with given businessCaseId " + businessCaseId
              + " is not a business case.");
    }

    if (businessCase.getState() == CaseState.DESTROYED)
    {
      throw new IllegalArgumentException("The case with given businessCaseId " + businessCaseId
              + " was destroyed.");
    }

    // Only RUNNING, DONE or DESTROYED sub cases trigger this; in any other state the business case
    // is changed without it.
    boolean ensureRunning = ENSURE_BC_RUNNING_SUB_CASE_STATES.contains(subCase.getState());
    if (ensureRunning)
    {
      businessCase.ensureRunning(tx);
    }

    // The business case data is derived step by step and written once, in tx, before the sub
    // case's own data is returned.
    CaseData businessCaseData = businessCase.getData();
    businessCaseData = setBusinessCaseState(tx, businessCase, businessCaseData);
    businessCaseData = setWorkingTime(businessCase, businessCaseData, caseData);
    businessCaseData = businessCaseData.setKind(CaseKind.BUSINESS);
    businessCase.writeData(tx, businessCaseData);

    // Tasks are moved while the sub case data still has its old kind; the returned copy carries
    // the new kind and business case id.
    subCase.applyNewBusinessCaseIdToTasks(tx, businessCaseId);
    caseData = caseData.setKind(CaseKind.SUB);
    return caseData.setBusinessCaseId(businessCaseId);
  }

  /**
   * Only an inactive business case changes here. An active sub case reopens it: the state becomes
   * RUNNING, the end timestamp and business runtime are cleared, and a reopen event is logged. An
   * inactive sub case that ended later than the business case moves the business case's end to the
   * sub case's end and recomputes business runtime from the business case start to that end.
   */
  private CaseData setBusinessCaseState(IPersistentTransaction tx, Case businessCase, CaseData businessCaseData)
  {
    if (!businessCase.getState().isActive())
    {
      if (subCase.getState().isActive())
      {
        businessCaseData = CaseStateSetter.set(businessCaseData, CaseState.RUNNING);
        businessCaseData = businessCaseData.setEndTimestamp(null);
        businessCaseData = businessCaseData.setBusinessRuntime(null);
        businessCase.workflowEvents().create(tx, WorkflowEventKind.EVENT_REOPEN_CASE);
      }

      if (!subCase.getState().isActive()
              && businessCase.getEndTimestamp().before(subCase.getEndTimestamp()))
      {
        businessCaseData =  businessCaseData.setEndTimestamp(subCase.getEndTimestamp());
        BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(
            businessCase.getBusinessCalendar(),
            businessCase.getStartTimestamp(),
            subCase.getEndTimestamp());
        businessCaseData = businessCaseData.setBusinessRuntime(businessRuntime.toNumber());
      }
    }
    return businessCaseData;
  }

  /**
   * Adds the sub case working time to the business case's, treating a missing value as zero. For
   * example, 120 plus 30 stores 150, and a business case without working time plus 30 stores 30.
   */
  private CaseData setWorkingTime(Case businessCase, CaseData businessCaseData, CaseData subCaseData)
  {
    Duration workingTime = businessCase.getWorkingTime();
    if (workingTime == null)
    {
      workingTime = new Duration(0L);
    }

    if (subCaseData.getWorkingTime() != null)
    {
      workingTime = workingTime.add(new Duration(subCaseData.getWorkingTime().longValue()));
    }

    return businessCaseData.setWorkingTime(workingTime.toNumber());
  }
}
