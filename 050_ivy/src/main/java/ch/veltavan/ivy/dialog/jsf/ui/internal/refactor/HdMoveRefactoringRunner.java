/*
 * Offers the MOVE operation for any project user dialog. When run, it builds an
 * HdMoveRefactoringProcessor for the first selected dialog, wraps it in a MoveRefactoring and a
 * MoveRefactoringWizard, and opens the wizard on the workbench site's shell with the given title.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.MoveRefactoringWizard;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;

import org.eclipse.ltk.core.refactoring.participants.MoveRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("restriction")
public class HdMoveRefactoringRunner extends AbstractRdmRefactoringRunner<IProjectUserDialog>
{
  @Override
  protected boolean canRefactor(IResourceDataModel rdm)
  {
    return rdm instanceof IProjectUserDialog;
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.MOVE;
  }

  @Override
  protected void runRefactoring(List<IProjectUserDialog> dialogs, IWorkbenchSite workbenchSite)
          throws InterruptedException
  {
    // Only the first dialog is moved and any further entries are ignored. An empty list makes
    // get(0) throw IndexOutOfBoundsException.
    var processor = new HdMoveRefactoringProcessor(dialogs.get(0));
    MoveRefactoring refactoring = new MoveRefactoring(processor);
    MoveRefactoringWizard wizard = new MoveRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);
    // InterruptedException from the wizard operation is passed on to the caller.
    operation.run(workbenchSite.getShell(), "Move User Dialog");
  }
}
