/*
 * Delete refactoring processor for case maps that gives the base class the case maps together with
 * one identifier for each of them.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmDeleteRefactoringProcessor;

import java.util.List;
import java.util.stream.Collectors;

public class CaseMapDeleteRefactoringProcessor
        extends AbstractRdmDeleteRefactoringProcessor<ICaseMap>
{

  protected CaseMapDeleteRefactoringProcessor(List<ICaseMap> rdmsToDelete)
  {
    super(rdmsToDelete,
            toRdmIdentifieres(rdmsToDelete));
  }

  /**
   * Maps each case map to its fully qualified filename, in list order.
   */
  private static List<String> toRdmIdentifieres(List<ICaseMap> caseMaps)
  {
    return caseMaps.stream()
            .map(caseMap -> caseMap.getFilename().getFullyQualifiedName())
            .collect(Collectors.toList());
  }

}
