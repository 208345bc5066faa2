/*
 * Opens the move wizard for a process. The first process in the list becomes the processor's
 * subject, which is wrapped in an LTK MoveRefactoring and shown on the parent shell. User dialog
 * processes are already excluded by the base runner.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.MoveRefactoringWizard;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;

import org.eclipse.ltk.core.refactoring.participants.MoveRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;

public class ProcessMoveRefactoringRunner extends AbstractProcessRefactoringRunner
{

  @Override
  protected void runRefactoring(List<IProcess> processes, Shell parentShell) throws InterruptedException
  {
    // Only the first process in the list is moved; the others are not passed on.
    ProcessMoveRefactoringProcessor processor = new ProcessMoveRefactoringProcessor(processes.get(0));
    MoveRefactoring refactoring = new MoveRefactoring(processor);
    MoveRefactoringWizard wizard = new MoveRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);
    operation.run(parentShell, "Move Process");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    // Tells the base runner that this runner handles the MOVE operation.
    return RefactoringOperation.MOVE;
  }

}
