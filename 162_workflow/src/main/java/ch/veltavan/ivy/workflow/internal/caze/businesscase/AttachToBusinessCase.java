/*
 * Attaches an existing case as a sub case of another business case inside a persistent
 * transaction. execute first checks that the case is unattached, has no sub cases, and is not the
 * target itself. It then checks that the target exists, shares the security context, is a business
 * case and is not destroyed. It updates and writes the business case's state, end time, business
 * runtime, working time and kind, moves the sub case's tasks to the new business case id, and
 * returns the sub case data marked as SUB with that id.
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
   * Sub case states for which the business case gets ensureRunning before its data is read and
   * changed.
   */
  private static final EnumSet<CaseState> ENSURE_BC_RUNNING_SUB_CASE_STATES = EnumSet.of(CaseState.RUNNING, CaseState.DONE, CaseState.DESTROYED);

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
    // A case may only be attached while it still counts as its own business case; any other state
    // is reported as already attached.
    if(!subCase.isBusinessCase())
    {
      throw new IllegalStateException("Case "+subCase.getId()+" is already attached to a business case.");
    }

    if(subCase.getId() == businessCaseId)
    {
      throw new IllegalArgumentException("Cannot attach case "+subCase.getId()+" to itself.");
    }

    // A case that already holds sub cases is rejected, so it is never nested under another
    // business case.
    if(!subCase.subCases().getAll().isEmpty())
    {
      throw new IllegalStateException("Case "+subCase.getId()+" already has sub cases.");
    }

    Case businessCase = wfManager.getCases().find().byId(businessCaseId);
    if(businessCase == null)
    {
      throw new IllegalArgumentException("No business case with the given businessCaseId "+businessCaseId+" found.");
    }

    if(!subCase.getSecurityContext().equals(businessCase.getSecurityContext()))
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" does not belong to the same security context as this case.");
    }

    if(!businessCase.isBusinessCase())
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" is not a business case.");
    }

    if(businessCase.getState() == CaseState.DESTROYED)
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" was destroyed.");
    }

    // For example, a DONE sub case triggers ensureRunning on the target, while a state outside the
    // set skips it.
    boolean ensureRunning = ENSURE_BC_RUNNING_SUB_CASE_STATES.contains(subCase.getState());
    if(ensureRunning)
    {
      businessCase.ensureRunning(tx);
    }

    // The business case data is read after ensureRunning may have run, then passed through each
    // setter in turn, each returning a new value that the next step builds on.
    CaseData businessCaseData = businessCase.getData();
    businessCaseData = setBusinessCaseState(tx, businessCase, businessCaseData);
    businessCaseData = setWorkingTime(businessCase, businessCaseData, caseData);
    businessCaseData = businessCaseData.setKind(CaseKind.BUSINESS);
    businessCase.writeData(tx, businessCaseData);

    // The business case is written before the tasks get the new id; the sub case's own data is
    // only changed in the returned value, which carries the SUB kind and the business case id.
    subCase.applyNewBusinessCaseIdToTasks(tx, businessCaseId);
    caseData = caseData.setKind(CaseKind.SUB);
    return caseData.setBusinessCaseId(businessCaseId);
  }

  /**
   * Acts only when the business case is no longer active. An active sub case reopens it: state
   * RUNNING, end time and business runtime cleared, and a reopen event recorded. An inactive sub
   * case that ended later only moves the end time forward.
   */
  private CaseData setBusinessCaseState(IPersistentTransaction tx, Case businessCase, CaseData businessCaseData)
  {
    if(!businessCase.getState().isActive())
    {
      if(subCase.getState().isActive())
      {
        businessCaseData = CaseStateSetter.set(businessCaseData, CaseState.RUNNING);
        businessCaseData = businessCaseData.setEndTimestamp(null);
        businessCaseData = businessCaseData.setBusinessRuntime(null);
        businessCase.workflowEvents().create(tx, WorkflowEventKind.EVENT_REOPEN_CASE);
      }

      // The end time is compared on the Case object, not on the data already changed above. For
      // example, a business case ended at 10:00 and a sub case ended at 11:00 gives a new end of
      // 11:00, with runtime recomputed from the business case start.
      if(!subCase.getState().isActive() && businessCase.getEndTimestamp().before(subCase.getEndTimestamp()))
      {
        businessCaseData = businessCaseData.setEndTimestamp(subCase.getEndTimestamp());
        BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(businessCase.getBusinessCalendar(), businessCase.getStartTimestamp(), subCase.getEndTimestamp());
        businessCaseData = businessCaseData.setBusinessRuntime(businessRuntime.toNumber());
      }
    }
    return businessCaseData;
  }

  /**
   * Adds the sub case's working time to the business case's, with a missing business case value
   * taken as 0 and a missing sub case value ignored; for example, 120 and 30 give 150.
   */
  private CaseData setWorkingTime(Case businessCase, CaseData businessCaseData, CaseData subCaseData)
  {
    Duration workingTime = businessCase.getWorkingTime();
    if(workingTime == null)
    {
      workingTime = new Duration(0L);
    }

    if(subCaseData.getWorkingTime() != null)
    {
      workingTime = workingTime.add(new Duration(subCaseData.getWorkingTime()));
    }

    return businessCaseData.setWorkingTime(workingTime.toNumber());
  }
}
