package ch.veltavan.ivy.workflow.internal.cases;

import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.internal.cases.subcases.SubCaseSpecificBehaviour;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SubCaseSpecificBehaviour for the initial case. The only sub case is the
 * initial case itself, if it is a business case.
 */
class InitialCaseSpecificBehaviour extends SubCaseSpecificBehaviour {
  InitialCaseSpecificBehaviour(final Case initialCase) {
    super(initialCase);
  }

  @Override
  public List<ICase> getSubCases() {
    // A non-business initial case yields an empty list.
    if (getInitialCase().isBusinessCase()) {
      // Fixed-size list, so callers cannot add or remove entries.
      return Arrays.asList(getInitialCase());
    }

    return Collections.emptyList();
  }

  /**
   * In this class the inherited subCase field holds the initial case, because the constructor
   * passes it to super.
   */
  private ICase getInitialCase() {
    return this.subCase;
  }
}
