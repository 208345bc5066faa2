package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

/**
 * Update the working time attribute of a case.
 */
public class UpdateWorkingTimeOperation
{
  private IPersistentTransaction transaction;
  private Case caze;
  private long durationInSeconds;

  /**
   * Create an Operation for updating the working time of the given case.
   */
  public UpdateWorkingTimeOperation(IPersistentTransaction transaction, Case caze, long durationInSeconds)
  {
    this.transaction = transaction;
    this.caze = caze;
    this.durationInSeconds = durationInSeconds;
  }
  
  /**
   * Update the working time attribute of the case. 
   */
  public void update()
  {
    CaseData caseData = (CaseData) caze.getData(transaction);
    Long workingTimeInSeconds = caseData.getWorkingTime();
    // A case with no working time yet counts as zero. For example, null plus 90 gives 90, and 120
    // plus 90 gives 210.
    if (workingTimeInSeconds == null) {
      workingTimeInSeconds = 0L;
    }
    workingTimeInSeconds += durationInSeconds;
    caseData = caseData.setWorkingTime(workingTimeInSeconds);
    caze.writeData(transaction, caseData);
  }
}
