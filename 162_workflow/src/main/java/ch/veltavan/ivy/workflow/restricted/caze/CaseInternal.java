/*
 * Business case type that also exposes the members involved with the case.
 */
package ch.veltavan.ivy.workflow.restricted.caze;

import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

public interface CaseInternal extends IBusinessCase
{
  InvolvedMembers involved();
}
