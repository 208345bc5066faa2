/*
 * Starts the rename refactoring for HTML dialogs, offering it only for resource data models that
 * are JSF user dialogs and only for the rename operation.
 */
package ch.veltavan.ivy.dialog.jsf.ui.internal.refactor;

import ch.veltavan.ivy.designer.dialog.ui.refactor.AbstractUdRenameRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;

import org.eclipse.ui.IWorkbenchSite;

public class HdRenameRefactoringRunner extends AbstractRdmRefactoringRunner<IProjectUserDialog>
{

  @Override
  protected void runRefactoring(List<IProjectUserDialog> dialogs, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    // Only the first selected dialog is renamed; the list must not be empty, or get(0) throws.
    AbstractUdRenameRefactoringProcessor<IProjectUserDialog> processor = new HdRenameRefactoringProcessor(dialogs.get(0));
    RefactoringHelper.runRenameRefactoring(processor, workbenchSite.getShell(), "Rename Html Dialog");
  }

  @Override
  protected boolean canRefactor(IResourceDataModel rdm)
  {
    // Any model that is not a user dialog, or is a user dialog that is not JSF, is rejected.
    if (rdm instanceof IUserDialog)
    {
      IUserDialog userDialog = (IUserDialog) rdm;
      {
        if (userDialog.isJsf())
        {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected RefactoringOperation getSupportedOperation()
  {
    return RefactoringOperation.RENAME;
  }

}
