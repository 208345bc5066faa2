/*
 * Starts a rename refactoring for a data class by building a rename processor and handing it to
 * the shared helper, which shows the "Rename Data Class" dialog over the shell.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class DataClassRenameRefactoringRunner extends AbstractDataClassRefactoringRunner
{
  @Override
  protected void runRefactoring(List<IDataClass> rdmToRename, Shell parentShell) throws InterruptedException
  {
    // Only the first data class in the list is renamed, and any other entries are not used.
    var processor = new DataClassRenameRefactoringProcessor(rdmToRename.get(0));
    RefactoringHelper.runRenameRefactoring(processor, parentShell, "Rename Data Class");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.RENAME;
  }
}
