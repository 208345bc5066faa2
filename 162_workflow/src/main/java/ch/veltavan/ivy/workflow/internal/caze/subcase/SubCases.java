/*
 * Lists a business case's sub cases by asking that case's kind-specific behaviour, so the result
 * depends on the case kind. getActive filters the full list down to cases whose state reports
 * active.
 */
package ch.veltavan.ivy.workflow.internal.caze.subcase;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.businesscase.ISubCases;
import ch.veltavan.ivy.workflow.internal.caze.Case;
import ch.veltavan.ivy.workflow.internal.caze.ICaseKindSpecificBehaviour;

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
    // Returns a new mutable list.
    return getAll().stream()
            .filter(caze -> caze.getState().isActive())
            .collect(Collectors.toList());
  }
}
