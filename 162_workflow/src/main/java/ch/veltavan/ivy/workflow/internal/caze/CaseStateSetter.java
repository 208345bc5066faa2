/*
 * Sets a case's state and the business state derived from it together, keeping both fields in
 * step.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.workflow.CaseState;
import ch.veltavan.ivy.workflow.internal.data.CaseData;

public class CaseStateSetter
{

  public static CaseData set(CaseData data, CaseState state)
  {
    return data
        .setState(state)
        .setBusinessState(state.getBusinessState());
  }

}
