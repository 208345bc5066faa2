package ch.veltavan.ivy.workflow.internal.cases.businesscase;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.DestroyOperation;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

/**
 * Specific DestroyOperation for the business case. It determines the working
 * time from the sub cases of the business case.
 */
public class BusinessCaseDestroyOperation extends DestroyOperation
{
  BusinessCaseDestroyOperation(Case caze, IPersistentTransaction trans)
  {
    super(caze, trans);
  }

  @Override
  protected CaseData setWorkingTime(CaseData caseData) {
    Duration calculatedWorkingTime = WorkingTimeCalculator.ofSubCases(this.getCase());
    return caseData.setWorkingTime(calculatedWorkingTime.toNumber());
  }
}
