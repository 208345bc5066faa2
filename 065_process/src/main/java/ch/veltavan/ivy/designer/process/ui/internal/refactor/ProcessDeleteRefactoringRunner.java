/*
 * Runs the delete refactoring on the selected processes through RefactoringHelper with the title
 * "Delete Process". The base runner's canRefactor has already excluded user dialog processes.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class ProcessDeleteRefactoringRunner extends AbstractProcessRefactoringRunner
{

  @Override
  protected void runRefactoring(List<IProcess> processes, Shell parentShell) throws InterruptedException
  {
    ProcessDeleteRefactoringProcessor processor = new ProcessDeleteRefactoringProcessor(processes);
    RefactoringHelper.runDeleteRefactoring(processor, parentShell, "Delete Process");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    // Tells the base runner that this runner handles the DELETE operation.
    return RefactoringOperation.DELETE;
  }
  
}
