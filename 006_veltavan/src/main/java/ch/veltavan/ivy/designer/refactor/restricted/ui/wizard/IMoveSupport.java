package ch.veltavan.ivy.designer.refactor.restricted.ui.wizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * Contract of a resource support that moves resources to a destination project.
 */
public interface IMoveSupport extends IBrokenReferencesSupport
{
  /**
   * Set the destination project.
   * @param project the target destination project.
   * @return new status object including a status line that gives the user a visual feedback.
   */
  RefactoringStatus setDestination(IProject project);
  
  /**
   * @return The single selected source project on wizard launch time.
   * <code>null</code> is returned, if no project related folder was selected.
   */
  IProject getSourceProject();
}
