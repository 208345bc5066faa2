/*
 * Receives the data classes through the shell overload that AbstractDataClassRefactoringRunner
 * forwards to. Deletes them all with one DataClassDeleteRefactoringProcessor titled Delete Data
 * Class, and reports DELETE as its supported operation.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class DataClassDeleteRefactoringRunner extends AbstractDataClassRefactoringRunner
{

  @Override
  protected void runRefactoring(List<IDataClass> dataclasses, Shell parentShell) throws InterruptedException
  {
    DataClassDeleteRefactoringProcessor processor = new DataClassDeleteRefactoringProcessor(dataclasses);
    RefactoringHelper.runDeleteRefactoring(processor, parentShell, "Delete Data Class");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.DELETE;
  }  
}
