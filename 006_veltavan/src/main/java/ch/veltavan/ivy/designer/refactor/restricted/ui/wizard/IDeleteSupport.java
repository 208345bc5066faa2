package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Contract of a resource support that deletes 1..n resources.<br>
 * It should be {@link IBrokenReferencesSupport broken references checking}.
 */
public interface IDeleteSupport extends IBrokenReferencesSupport
{
  /**
   * @return <code>true</code> if the deletion of the resources on the file system is optional and a wizard page
   * should be displayed to ask the user; otherwise <code>false</code>.
   */
  boolean isDeleteOnDiskOptional();

  /**
   * Accepts input request from the user.<br>
   * The processed input was already pre-checked and may be passed down to the refactoring plug-in.
   * @param deleteOnDisk if <code>true</code> then the resources should be deleted on disk.
   * @return new status object including a status line that gives the user a visual feedback.
   */
  RefactoringStatus setDeleteOnDisk(boolean deleteOnDisk);
}
