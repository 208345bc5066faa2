/*
 * Starts the interactive rename refactoring for a selected case map by handing a rename processor
 * to the shared refactoring helper under the "Rename Case Map" title.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class CaseMapRenameRefactoringRunner extends AbstractCaseMapRefactoringRunner
{

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.RENAME;
  }

  @Override
  protected void runRefactoring(List<ICaseMap> caseMaps, Shell parentShell) throws InterruptedException
  {
    // Only the first case map is renamed and any others in the list are ignored; an empty list
    // makes get(0) throw.
    var processor = new CaseMapRenameRefactoringProcessor(caseMaps.get(0));
    RefactoringHelper.runRenameRefactoring(processor, parentShell, "Rename Case Map");
  }
}
