package ch.veltavan.ivy.persistence.filesystem;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.model.Project;

import org.eclipse.core.resources.IProject;

/**
 * Maps a project to the Eclipse project its files are in.
 */
public interface EclipseProjectMapper
{
  /**
   * @return the Eclipse project of the process model version the project is deployed to, or null
   *         if there is none
   */
  static IProject from(Project project)
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(project);
    if (pmv == null)
    {
      return null;
    }
    return pmv.getEclipseProject();
  }
}
