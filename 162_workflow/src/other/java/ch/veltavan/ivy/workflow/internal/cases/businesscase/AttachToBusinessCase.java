package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.client.IPeristentClientObjectDataManipulator;
import ch.veltavan.ivy.scripting.objects.BusinessDuration;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.WorkflowManager;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.CaseKind;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

import java.util.EnumSet;

/**
 * Attaches a standalone case to an existing business case as a persistent data manipulation.
 * execute receives the sub case's data within a transaction and returns its new version. It first
 * validates both cases, then folds the sub case's state, end time, business runtime and working
 * time into the business case. It writes the business case data once, retags the sub case's tasks,
 * and returns the sub case data as kind SUB carrying the business case id.
 */
public class AttachToBusinessCase implements IPeristentClientObjectDataManipulator<CaseData>
{  
  /**
   * Sub case states in which the business case is forced to running before aggregation; in any
   * other state, ensureRunning is skipped.
   */
  private static final EnumSet<CaseState> ENSURE_BC_RUNNING_SUB_CASE_STATES = EnumSet.of(CaseState.RUNNING, CaseState.DONE, CaseState.DESTROYED);

  private final WorkflowManager wfManager;
  private final Case subCase;
  private long businessCaseId;

  public AttachToBusinessCase(WorkflowManager wfManager, Case subCase, long businessCaseId)
  {
    this.wfManager = wfManager;
    this.subCase = subCase;
    this.businessCaseId = businessCaseId;
  } 

  @Override
  public CaseData execute(IPersistentTransaction transaction, CaseData caseData)
  {
    // A case that does not report itself as a business case is treated as already belonging to
    // one, so it cannot be moved to a second business case.
    if (!subCase.isBusinessCase())
    {
      throw new IllegalStateException("Case "+subCase.getId()+" is already attached to a business case.");
    }
    if (subCase.getId() == businessCaseId)
    {
      throw new IllegalArgumentException("Cannot attach case "+subCase.getId()+" to itself.");
    }
    // A case with its own sub cases cannot become a sub case, which keeps the hierarchy at two
    // levels.
    if (!subCase.subCases().getAll().isEmpty())
    {
      throw new IllegalStateException("Case "+subCase.getId()+" already has sub cases.");
    }

    //determine/sync business case
    Case businessCase = (Case) wfManager.getCases().find().byId(businessCaseId);
    // A missing id gives an argument error here instead of a null pointer failure further down.
    if (businessCase == null)
    {
      throw new IllegalArgumentException("No business case with the given businessCaseId "+businessCaseId+" found.");
    }
    if (!subCase.getSecurityContext().equals(businessCase.getSecurityContext()))
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" does not belong to the same security context as this case.");
    }
    if (!businessCase.isBusinessCase())
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" is not a business case.");
    }

    if (businessCase.getState() == CaseState.DESTROYED)
    {
      throw new IllegalArgumentException("The case with given businessCaseId "+businessCaseId+" was destroyed.");
    }

    // For example, attaching a DONE sub case makes the business case ensureRunning before its
    // state is merged below.
    boolean ensureRunning = ENSURE_BC_RUNNING_SUB_CASE_STATES.contains(subCase.getState());
    if (ensureRunning)
    {
      businessCase.ensureRunning(transaction);
    }

    //aggregate to business case
    CaseData businessCaseData = (CaseData) businessCase.getData();
    // Each step returns a new CaseData, so the result must be reassigned; the business case is
    // written once, after all three changes.
    businessCaseData = setBusinessCaseState(transaction, businessCase, businessCaseData);
    businessCaseData = setWorkingTime(businessCase, businessCaseData, caseData);
    // The kind is set to BUSINESS whatever it was before; BusinessCaseSpecificBehaviour then
    // defers later state changes to a separate transaction after commit instead of running them
    // inline.
    businessCaseData = businessCaseData.setKind(CaseKind.BUSINESS);
    businessCase.writeData(transaction, businessCaseData);

    //adjust case
    subCase.applyNewBusinessCaseIdToTasks(transaction, businessCaseId);
    caseData = caseData.setKind(CaseKind.SUB);
    return caseData.setBusinessCaseId(businessCaseId);
  }

  private CaseData setBusinessCaseState(IPersistentTransaction transaction, Case businessCase, CaseData businessCaseData)
  {
    // Only an inactive business case changes here; an active one keeps its state, end timestamp
    // and runtime.
    if (!businessCase.getState().isActive())
    {
      // An active sub case reopens the business case: it becomes RUNNING, its end and runtime are
      // cleared, and a reopen event is recorded.
      if (subCase.getState().isActive())
      {
        businessCaseData = businessCaseData.setState(CaseState.RUNNING);
        businessCaseData = businessCaseData.setEndTimestamp(null);
        businessCaseData = businessCaseData.setBusinessRuntime(null);

        businessCase.workflowEvents().create(transaction, WorkflowEventKind.EVENT_REOPEN_CASE);
      }

      //update end timestamp and business runtime if the sub case ended later
      if (!subCase.getState().isActive())
      {  
        // For example, if the business case ended at 10:00 and the sub case at 11:00, the end
        // becomes 11:00 and the runtime is recomputed with the business calendar from the business
        // case start to 11:00.
        if (businessCase.getEndTimestamp().before(subCase.getEndTimestamp()))
        {
          businessCaseData = businessCaseData.setEndTimestamp(subCase.getEndTimestamp());
          BusinessDuration businessRuntime = BusinessRuntimeCalculator.compute(businessCase.getBusinessCalendar(), businessCase.getStartTimestamp(), subCase.getEndTimestamp());
          businessCaseData = businessCaseData.setBusinessRuntime(businessRuntime.toNumber());
        }
      }
    }
    return businessCaseData;
  }

  private CaseData setWorkingTime(Case businessCase, CaseData businessCaseData, CaseData subCaseData)
  {
    // A missing working time on either side counts as zero, so a business case with 120 and a sub
    // case with 30 ends up with 150.
    Duration workingTime = businessCase.getWorkingTime();
    if (workingTime == null)
    {
      workingTime = new Duration(0L);
    }

    if (subCaseData.getWorkingTime() != null)
    {
      workingTime = workingTime.add(new Duration(subCaseData.getWorkingTime()));
    }

    return businessCaseData.setWorkingTime(workingTime.toNumber());
  }

}
