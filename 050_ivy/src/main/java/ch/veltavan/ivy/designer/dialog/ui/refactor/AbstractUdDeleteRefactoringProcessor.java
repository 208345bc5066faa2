/*
 * Deletes one or more user dialogs as a refactoring, passing the dialogs and their ids to the base
 * processor. The final-condition check first vets the files under getResource() for resource
 * changes and edit permission. The base checks are consulted only when that step produced no fatal
 * error.
 */
package ch.veltavan.ivy.designer.dialog.ui.refactor;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmDeleteRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.ValidateEditChecker;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.ResourceChangeChecker;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractUdDeleteRefactoringProcessor<T extends IProjectUserDialog> extends AbstractRdmDeleteRefactoringProcessor<T>
{
  public AbstractUdDeleteRefactoringProcessor(List<T> userDialogs)
  {
    super(userDialogs, getIdsOf(userDialogs));
  }
  
  /**
   * Static because it runs inside the super call, before the instance exists. It keeps list order
   * with one id per dialog, and an empty list gives an empty id list.
   */
  private static List<String> getIdsOf(List<? extends IProjectUserDialog> dialogs)
  {
    List<String> ids = new ArrayList<>();
    for (IProjectUserDialog dialog : dialogs)
    {
      ids.add(dialog.getId());
    }
    return ids;
  }

  @SuppressWarnings("deprecation")
  @Override
  public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) throws CoreException, OperationCanceledException
  {
    // Three work units: one each for the resource-change check, the edit check and the base
    // checks.
    pm = MonitorUtil.begin(pm, "Checking final conditions", 3);
    try
    {
      RefactoringStatus status = new RefactoringStatus();
      try
      {
        IFile[] files = UserDialogRefactoringUtil.getFilesWithinAsArray(getResource());
        status.merge(ResourceChangeChecker.checkFilesToBeChanged(files, MonitorUtil.newSub(pm, 1)));
        Shell shell = EclipseUiUtil.getActiveWorkbenchShell();
        status.merge(ValidateEditChecker.checkFilesCanBeEdited(files, shell, MonitorUtil.newSub(pm, 1)));
      }
      catch (Exception ex)
      {
        // Any failure while collecting or checking the files becomes a fatal error, which also
        // skips the base checks below.
        status.merge(RefactoringStatus.createFatalErrorStatus("Access to dialog resources not possible"));
      }
      if (!status.hasFatalError())
      {
        status.merge(super.checkFinalConditions(MonitorUtil.newSub(pm, 1), context));
      }
      return status;
    }
    finally
    {
      // Runs even when an exception escapes, closing the monitor opened above.
      pm.done();
    }
  }
}
