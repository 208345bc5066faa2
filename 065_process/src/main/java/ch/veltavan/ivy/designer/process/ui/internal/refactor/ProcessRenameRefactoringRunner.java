/*
 * Opens the rename wizard for a process. It wraps a `ProcessRenameRefactoringProcessor` in an LTK
 * `RenameRefactoring` and shows it in a `RenameRefactoringWizard` titled "Rename Process" over the
 * given shell. It reports RENAME as its supported operation.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.RenameRefactoringWizard;
import ch.veltavan.ivy.process.rdm.IProcess;

import java.util.List;

import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;

public class ProcessRenameRefactoringRunner extends AbstractProcessRefactoringRunner
{

  @Override
  protected void runRefactoring(List<IProcess> processes, Shell parentShell) throws InterruptedException
  {
    // Only the first process of the list is renamed. An empty list fails here with an
    // IndexOutOfBoundsException.
    ProcessRenameRefactoringProcessor processor = new ProcessRenameRefactoringProcessor(processes.get(0));
    RenameRefactoring refactoring = new RenameRefactoring(processor);
    RenameRefactoringWizard wizard = new RenameRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);
    operation.run(parentShell, "Rename Process");
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.RENAME;
  }

}
