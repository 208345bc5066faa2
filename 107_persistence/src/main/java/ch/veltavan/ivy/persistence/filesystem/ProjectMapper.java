package ch.veltavan.ivy.persistence.filesystem;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;

import org.eclipse.core.resources.IProject;

/**
 * Maps an Eclipse project to the project deployed from it.
 */
public interface ProjectMapper
{
  /**
   * @return the project of the process model version the Eclipse project is deployed to, or null
   *         if there is none
   */
  static Project from(IProject eclipseProject)
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(eclipseProject);
    if (pmv == null)
    {
      return null;
    }
    return pmv.project();
  }
}
