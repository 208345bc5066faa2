/*
 * Runs the move refactoring for a case map through a CaseMapMoveRefactoringProcessor under the
 * "Move Case Map" title.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class CaseMapMoveRefactoringRunner
        extends AbstractCaseMapRefactoringRunner
{

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.MOVE;
  }

  @Override
  protected void runRefactoring(List<ICaseMap> caseMaps, Shell parentShell) throws InterruptedException
  {
    // Only the first case map in the list is moved, and an empty list makes get(0) throw.
    CaseMapMoveRefactoringProcessor processor = new CaseMapMoveRefactoringProcessor(caseMaps.get(0));
    RefactoringHelper.runMoveRefactoring(processor, parentShell, "Move Case Map");
  }

}
