/*
 * Swaps a project's default data class name in its project preferences as a refactoring change.
 * isValid only checks that the new name is a strict Java class name. perform writes that name
 * under the default data class key. It then returns a new change with the two names swapped, so
 * undoing restores the earlier name. Preference storage failures reach the caller as a
 * CoreException.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.osgi.service.prefs.BackingStoreException;

public class UpdateProjectDataClassChange extends Change
{
  private String fOldName;
  private String fNewName;
  private IProject fProject;

  public UpdateProjectDataClassChange(String oldDefaultDataClassName, String newDefaultDataClassName, IProject project)
  {
    fOldName = oldDefaultDataClassName;
    fNewName = newDefaultDataClassName;
    fProject = project;
  }

  @Override
  public Object getModifiedElement()
  {
    // The project is the element this change modifies.
    return fProject;
  }

  @Override
  public String getName()
  {
    return "Update project default Data Class settings";
  }

  @Override
  public void initializeValidationData(IProgressMonitor pm)
  {
    // Nothing is recorded to validate against later, so the monitor is just completed.
    MonitorUtil.ensureDone(pm);
  }

  @Override
  public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    // Only the target name is checked. For the undo change built in perform, this is the old name.
    if (!CommonFormats.JAVA_CLASSNAME_STRICT.test(fNewName))
    {
      return RefactoringStatus.createErrorStatus("Invalid data class name: "+fNewName);
    }
    // An empty status means no problems, so perform may run.
    return new RefactoringStatus();
  }

  @Override
  public Change perform(IProgressMonitor pm) throws CoreException
  {
    try
    {
      IvyProjectUtil.setIvyProjectPreferencesValue(
              fProject,
              IProjectDataClassManager.KEY_PROJECT_DEFAULT_DATACLASS,
              fNewName);
      // undo change: restores the previous default data class name
      return new UpdateProjectDataClassChange(fNewName, fOldName, fProject);
    }
    catch (BackingStoreException ex)
    {
      // Change.perform may only throw CoreException, so the preference store's
      // BackingStoreException is wrapped.
      throw EclipseUtil.createCoreException(ex);
    }
  }
}
