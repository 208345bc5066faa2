/*
 * Offers the DELETE operation for user dialogs whose isJsf() is true. When run, it passes every
 * selected dialog to one HdDeleteRefactoringProcessor, which
 * RefactoringHelper.runDeleteRefactoring runs on the site's shell.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;

import org.eclipse.ui.IWorkbenchSite;

@SuppressWarnings("restriction")
public class HdDeleteRefactoringRunner extends AbstractRdmRefactoringRunner<IProjectUserDialog>
{
  @Override
  protected void runRefactoring(List<IProjectUserDialog> dialogs, IWorkbenchSite workbenchSite)
          throws InterruptedException
  {
    var processor = new HdDeleteRefactoringProcessor(dialogs);
    RefactoringHelper.runDeleteRefactoring(processor, workbenchSite.getShell(), "Delete Html Dialog");
  }

  @Override
  protected boolean canRefactor(IResourceDataModel rdm)
  {
    // Non-JSF user dialogs fail this check, so they are not offered for deletion here.
    if (rdm instanceof IUserDialog && ((IUserDialog) rdm).isJsf())
    {
      return true;
    }
    return false;
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.DELETE;
  }
}
