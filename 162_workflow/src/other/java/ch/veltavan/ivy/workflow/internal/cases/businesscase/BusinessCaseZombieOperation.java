package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.WorkflowEventKind;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

/**
 * Moves a business case to ZOMBIE. It locks and reads the case data in the given transaction, sets
 * the state and clears the working time. It records a reset event only when the case is already
 * persistent, then writes the data back.
 */
class BusinessCaseZombieOperation
{

  private final Case businessCase;
  private final IPersistentTransaction transaction;

  BusinessCaseZombieOperation(Case businessCase, IPersistentTransaction transaction)
  {
    this.businessCase = businessCase;
    this.transaction = transaction;
  }

  void zombie()
  {
    // The data is locked before it is changed, so concurrent writers cannot interleave between
    // this read and writeData.
    CaseData data = (CaseData) businessCase.getAndLockData(transaction);
    data = data.setState(CaseState.ZOMBIE);
    data = data.setWorkingTime(null);

    if (businessCase.isPersistent(transaction))
    {
      businessCase.workflowEvents().create(transaction, WorkflowEventKind.EVENT_RESET_CASE);
    }

    businessCase.writeData(transaction, data);
  }
}
