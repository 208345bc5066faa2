/*
 * Starts a move refactoring for a data class by building a move processor and handing it to the
 * shared helper, which shows the "Move Data Class" dialog over the given shell.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class DataClassMoveRefactoringRunner extends AbstractDataClassRefactoringRunner
{
  @Override
  protected void runRefactoring(List<IDataClass> rdmToMove, Shell parentShell) throws InterruptedException
  {
  	// Only the first data class in the list is moved, and any further entries are ignored.
  	var processor = new DataClassMoveRefactoringProcessor(rdmToMove.get(0));
  	RefactoringHelper.runMoveRefactoring(processor, parentShell, "Move Data Class");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.MOVE;
  }
}
