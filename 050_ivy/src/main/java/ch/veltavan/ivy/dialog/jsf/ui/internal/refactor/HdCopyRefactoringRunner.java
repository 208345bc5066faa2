/*
 * Makes copying available when the model is a project user dialog and
 * EclipseSelectionUtil.containsOneResource reports true for the selection. copy then takes the
 * first selected resource as the destination and builds an HdCopyRefactoringProcessor. It wraps
 * that processor in a CopyRefactoring and a CopyRefactoringWizard, and opens the wizard on the
 * workbench site's shell.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractCopyRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.CopyRefactoringWizard;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.core.refactoring.participants.CopyRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("restriction")
public class HdCopyRefactoringRunner extends AbstractCopyRdmRefactoringRunner
{
  @Override
  protected boolean canCopy(IResourceDataModel rdm, ISelection selection)
  {
    // Both checks must pass, and the instanceof check makes the cast in copy succeed.
    if (rdm instanceof IProjectUserDialog && EclipseSelectionUtil.containsOneResource(selection))
    {
      return true;
    }
    return false;
  }

  @Override
  protected void copy(IResourceDataModel rdm, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    IProjectUserDialog userDialog = (IProjectUserDialog) rdm;
    // The selected resource is the folder the dialog is copied into, not the dialog itself.
    IResource destination = EclipseSelectionUtil.getFirstResource(selection);
    var processor = new HdCopyRefactoringProcessor(userDialog, destination);
    CopyRefactoring refactoring = new CopyRefactoring(processor);
    var wizard = new CopyRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);
    // The title is shown in the wizard dialog. InterruptedException is passed on to the caller.
    operation.run(workbenchSite.getShell(), "Copy User Dialog");
  }
}
