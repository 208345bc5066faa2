/*
 * Exposes a business case's sub cases by delegating to the case-kind behaviour resolved for that
 * case. Active cases are filtered out of the full list using the state's isActive.
 */
package ch.veltavan.ivy.workflow.internal.cases.subcases;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.ISubCases;
import ch.veltavan.ivy.workflow.internal.cases.Case;
import ch.veltavan.ivy.workflow.internal.cases.ICaseKindSpecificBehaviour;

import java.util.List;
import java.util.stream.Collectors;

public class SubCases implements ISubCases
{

  private final Case businessCase;

  public SubCases(Case businessCase)
  {
    this.businessCase = businessCase;
  }

  @Override
  public List<ICase> getAll()
  {
    return ICaseKindSpecificBehaviour.get(businessCase).getSubCases();
  }

  @Override
  public List<ICase> getActive()
  {
    // Each call builds a new list that keeps the order of getAll and drops any case whose state is
    // not active.
    return getAll().stream().filter(caze -> caze.getState().isActive()).collect(Collectors.toList());
  }

}
