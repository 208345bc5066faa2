/*
 * Behaviour that differs between business cases and sub cases: listing sub cases, destroying,
 * reacting to a child being deleted, destroyed or done, and adding a child's working time. The
 * static get picks the implementation for a case.
 */
package ch.veltavan.ivy.workflow.internal.caze;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.caze.businesscase.BusinessCaseSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.caze.subcase.SubCaseSpecificBehaviour;

import java.util.List;

public interface ICaseKindSpecificBehaviour
{
  List<ICase> getSubCases();

  void destroy(IPersistentTransaction tx);

  void childIsDeleted(IPersistentTransaction tx);

  void changeStateAfterChildIsDestroyed(IPersistentTransaction tx);

  void changeStateAfterChildIsDone(IPersistentTransaction tx);

  void updateWorkingTime(IPersistentTransaction tx, long childWorkingTime);

  /**
   * Any case for which isBusinessCase is false gets the sub-case behaviour; each call makes a new
   * instance bound to the given case.
   */
  static ICaseKindSpecificBehaviour get(Case caze)
  {
    if (caze.isBusinessCase())
    {
      return new BusinessCaseSpecificBehaviour(caze);
    }
    return new SubCaseSpecificBehaviour(caze);
  }
}
