/*
 * Opens the copy wizard for one process. The first resource of the current selection becomes the
 * destination hint for the processor. The processor is wrapped in an LTK CopyRefactoring and shown
 * by a RefactoringWizardOpenOperation on the workbench shell. canCopy limits the action to process
 * models whose selection EclipseSelectionUtil.containsOneResource accepts.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractCopyRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.CopyRefactoringWizard;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.core.refactoring.participants.CopyRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IWorkbenchSite;

public class ProcessCopyRefactoringRunner extends AbstractCopyRdmRefactoringRunner
{
  @Override
  protected void copy(IResourceDataModel rdm, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    // The cast holds only for IProcess models, which are the only models canCopy accepts.
    IProcess process = (IProcess) rdm;
    IResource targetDestination = EclipseSelectionUtil.getFirstResource(selection);
    ProcessCopyRefactoringProcessor processor = new ProcessCopyRefactoringProcessor(process, targetDestination);
    CopyRefactoring refactoring = new CopyRefactoring(processor);
    CopyRefactoringWizard wizard = new CopyRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);
    // The call blocks while the wizard is open. RefactoringWizardOpenOperation signals
    // cancellation with the declared InterruptedException.
    operation.run(workbenchSite.getShell(), "Copy Process");
  }

  @Override
  protected boolean canCopy(IResourceDataModel rdm, ISelection selection)
  {
    if (rdm instanceof IProcess && EclipseSelectionUtil.containsOneResource(selection))
    {
      return true;
    }
    return false;
  }

}
