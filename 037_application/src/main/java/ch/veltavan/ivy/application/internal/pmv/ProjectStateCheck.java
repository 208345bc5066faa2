/*
 * Caches the project state of one process model version and recomputes it on demand. The state
 * starts as UNKNOWN, and the first readiness query refreshes it under LOCK; later reads use the
 * volatile field without locking. A refresh reloads the project through the resource persistency
 * service. It then classifies the project with the first registered ProjectStateEvaluator, or,
 * when there is none, marks it OK or MISSING depending on whether an Eclipse project exists.
 */
package ch.veltavan.ivy.application.internal.pmv;

import ch.veltavan.ivy.application.internal.ApplicationConfigurationManager;
import ch.veltavan.ivy.application.internal.ProcessModelVersion;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateEvaluator.ProjectState;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Checks the state of the project of a {@link ProcessModelVersion}
 */
public class ProjectStateCheck
{
  private final Object LOCK = new Object();
  private final ApplicationConfigurationManager appConfigManager;
  private final ProcessModelVersion pmv;
  /**
   * Volatile, so the unlocked reads in the query methods see states that other threads wrote under
   * LOCK.
   */
  private volatile ProjectState projectStatus = ProjectState.UNKNOWN;
  private final ProjectStateEvaluator evaluator;

  public ProjectStateCheck(ApplicationConfigurationManager appConfigManager, ProcessModelVersion pmv)
  {
    this.appConfigManager = appConfigManager;
    this.pmv = pmv;
    List<ProjectStateEvaluator> extensions = IIvyExtensionPointManager
            .instance()
            .getExtensions(ProjectStateEvaluator.class);
    // Only the first registered extension is used, and null stands for no evaluator, which the
    // other methods test for.
    evaluator = extensions.isEmpty() ? null : extensions.get(0);
  }

  public boolean isProjectReadyToUse()
  {
    if (projectStatus == ProjectState.UNKNOWN)
    {
      boolean ready;
      synchronized (LOCK)
      {
        // Rechecked inside the lock so that threads racing past the first check trigger only one
        // refresh.
        if (projectStatus == ProjectState.UNKNOWN)
        {
          refreshProjectStatus();
        }
        ready = (projectStatus == ProjectState.OK);
      }
      return ready;
    }
    else if (projectStatus == ProjectState.OK)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean canBeConverted()
  {
    // Gives false while the state is still UNKNOWN, because this method does not trigger a
    // refresh.
    if (projectStatus == ProjectState.OUTDATED)
    {
      return true;
    }
    return false;
  }

  public String message()
  {
    return projectStatus.message();
  }

  public int version()
  {
    IProject project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
    // -1 when the process model version has no Eclipse project or no evaluator is registered.
    if (project == null || evaluator == null)
    {
      return -1;
    }
    return evaluator.version(project);
  }

  public void refreshProjectStatus()
  {
    boolean firePmvVersionChanged = false;

    synchronized (LOCK)
    {
      try
      {
        appConfigManager.getResourcePersistencyService().refreshEclipseProject(pmv.getProjectName());
      }
      catch (PersistentObjectDeletedException ex)
      {
        // The state stays unchanged, so an UNKNOWN state is refreshed again on the next readiness
        // query.
        return; // already deleted
      }

      ProjectState oldProjectState = projectStatus;

      if (evaluator == null)
      {
        if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null)
        {
          firePmvVersionChanged = setState(oldProjectState, ProjectState.MISSING);
        }
        else
        {
          firePmvVersionChanged = setState(oldProjectState, ProjectState.OK);
        }
      }
      else
      {
        ProjectState versionState = evaluator.eval(IProcessModelVersionInternal.of(pmv).getEclipseProject());
        firePmvVersionChanged = setState(oldProjectState, versionState);
      }
    }

    // Notifying after the synchronized block keeps the change callback from running while LOCK is
    // held.
    if (firePmvVersionChanged)
    {
      pmv.processModelVersionChanged();
    }
  }

  public ProjectStateEvaluator evaluator()
  {
    return evaluator;
  }

  private boolean setState(ProjectState oldProjectState, ProjectState newProjectState)
  {
    // Example: OK to MISSING stores MISSING but returns false, so no notification is sent, while
    // MISSING to OK returns true.
    if (oldProjectState != newProjectState)
    {
      projectStatus = newProjectState;
      if (newProjectState != ProjectState.MISSING)
      {
        return true;
      }
    }
    return false;
  }

}
