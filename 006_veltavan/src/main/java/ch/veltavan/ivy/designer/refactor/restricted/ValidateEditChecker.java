package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.eclipse.util.EclipseUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.widgets.Shell;

public class ValidateEditChecker
{

  /**
   * Validates the given files and returns refactoring status object describing the outcome of
   * the validation.
   * 
   * @param files files to be checked for read-only state
   * @param shell shell to be used as the parent if the method pops up a dialog or <code>null</code>
   * @param pm the progress monitor to use
   * @return A status describing the outcome of the operation. For each file that is still read-only
   *         a status whose severity is set to <code>RefactoringStatus.FATALERROR</code> is merged.
   */
  public static RefactoringStatus checkFilesCanBeEdited(IFile[] files, Shell shell, IProgressMonitor pm)
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    pm.beginTask("Validate that the resources can be modified", 1);
    pm.subTask(""); //$NON-NLS-1$
    try
    {
      RefactoringStatus result = new RefactoringStatus();

      // The sync check runs before makeCommittable, so out-of-sync problems are reported as well.
      // A cancel severity aborts the whole check instead of being merged as a status.
      IStatus status = org.eclipse.ltk.core.refactoring.resource.Resources.checkInSync(files);
      if (!status.isOK())
      {
        if (status.getSeverity() == IStatus.CANCEL)
        {
          throw new OperationCanceledException();
        }
        result.merge(RefactoringStatus.create(status));
      }

      // This may prompt the user through the given shell. Even on OK a file can still be
      // read-only, so every file is checked again and each read-only one adds a fatal error.
      status = org.eclipse.ltk.core.refactoring.resource.Resources.makeCommittable(files, shell);
      if (status.isOK())
      {
        for (IFile file : files)
        {
          if (file.isReadOnly())
          {
            result.merge(RefactoringStatus.createFatalErrorStatus("Cannot obtain lock for file '" + file.getFullPath() + "'"));
          }
        }
        return result;
      }
      else if (status.getSeverity() == IStatus.CANCEL)
      {
        throw new OperationCanceledException();
      }
      // A non-OK, non-cancel result is merged with any sync problems and returned without the
      // per-file read-only check.
      result.merge(RefactoringStatus.create(status));
      return result;
    }
    finally
    {
      pm.done();
    }
  }
}
