/*
 * Adds a number of seconds to a case's total working time in the given transaction: it reads the
 * case data, treats a missing value as zero, adds the seconds and writes the data back.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

public class UpdateWorkingTimeOperation {

  private final IPersistentTransaction tx;
  private final Case caze;
  private final long durationInSeconds;

  public UpdateWorkingTimeOperation(IPersistentTransaction tx, Case caze, long durationInSeconds) {
    this.tx = tx;
    this.caze = caze;
    this.durationInSeconds = durationInSeconds;
  }

  public void update() {
    CaseData caseData = caze.getData(tx);
    Long workingTimeInSeconds = caseData.getWorkingTime();
    // For example, a null stored value with 90 seconds gives 90, and a stored 120 with 30 seconds
    // gives 150.
    if(workingTimeInSeconds == null) {
      workingTimeInSeconds = 0L;
    }

    workingTimeInSeconds += durationInSeconds;
    // The CaseData returned by setWorkingTime is the one written, so the code does not depend on
    // the old object being changed.
    caseData = caseData.setWorkingTime(workingTimeInSeconds);
    caze.writeData(tx, caseData);
  }
}
