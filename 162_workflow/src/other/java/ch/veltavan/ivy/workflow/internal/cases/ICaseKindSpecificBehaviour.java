/*
 * Abstracts what differs between business cases and sub cases: listing sub cases, destroying,
 * reacting when a child becomes zombie, destroyed or done, and adding working time. get chooses
 * the implementation from whether the case reports itself as a business case, creating a new
 * instance on each call.
 */
package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.cases.businesscase.BusinessCaseSpecificBehaviour;
import ch.veltavan.ivy.workflow.internal.cases.subcases.SubCaseSpecificBehaviour;

import java.util.List;

public interface ICaseKindSpecificBehaviour
{

  List<ICase> getSubCases();

  void destroy(final IPersistentTransaction transaction);

  void changeStateAfterChildIsZombie(final IPersistentTransaction transaction);

  void changeStateAfterChildIsDestroyed(final IPersistentTransaction transaction);

  void changeStateAfterChildIsDone(final IPersistentTransaction transaction);

  void updateWorkingTime(final IPersistentTransaction transaction, long durationInSeconds);

  static ICaseKindSpecificBehaviour get(Case caze)
  {
    if (caze.isBusinessCase())
    {
      return new BusinessCaseSpecificBehaviour(caze);
    }
    else
    {
      return new SubCaseSpecificBehaviour(caze);
    }
  } 
}
