/*
 * Runs the delete refactoring for the chosen case maps by handing all of them to one
 * CaseMapDeleteRefactoringProcessor under the "Delete Case Map" title.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class CaseMapDeleteRefactoringRunner
        extends AbstractCaseMapRefactoringRunner
{

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.DELETE;
  }

  @Override
  protected void runRefactoring(List<ICaseMap> caseMaps, Shell parentShell) throws InterruptedException
  {
    CaseMapDeleteRefactoringProcessor processor = new CaseMapDeleteRefactoringProcessor(caseMaps);
    RefactoringHelper.runDeleteRefactoring(processor, parentShell, "Delete Case Map");
  }

}
