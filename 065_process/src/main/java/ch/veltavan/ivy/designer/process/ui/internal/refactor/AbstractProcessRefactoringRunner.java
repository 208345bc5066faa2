package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractProcessRefactoringRunner extends AbstractRdmRefactoringRunner<IProcess>
{

  /**
   * Final so subclasses only deal with the shell; the site is reduced to its shell for dialogs.
   */
  @Override
  protected final void runRefactoring(List<IProcess> resources, IWorkbenchSite workbenchShell) throws InterruptedException
  {
    runRefactoring(resources, workbenchShell.getShell());
  }

  /**
   * Runs the refactoring on the selected processes. 
   * 
   * @param processes list of {@link IProcess} which can be refactored
   * @param parentShell the parent shell for dialogs
   * 
   * @throws InterruptedException if the user cancels the dialog and does not take
   * any refactoring action
   */
  protected abstract void runRefactoring(List<IProcess> processes, Shell parentShell) throws InterruptedException;

  @Override
  protected final boolean canRefactor(IResourceDataModel rdm)
  {
    // Only processes can be refactored here, and processes whose kind is one of the user dialog
    // kinds are excluded.
    if (rdm instanceof IProcess)
    {
      return !ProcessKind.getUserDialogKinds().contains(((IProcess) rdm).getKind());
    }
    // Any other data model is never refactorable by this runner.
    return false;
  }

}
