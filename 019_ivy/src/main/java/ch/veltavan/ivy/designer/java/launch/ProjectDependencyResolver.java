package ch.veltavan.ivy.designer.java.launch;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;

import java.net.URI;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jdt.core.IJavaProject;

/**
 * The locations of a project and of all projects it requires, as the test engine needs them to
 * deploy the projects under test.
 */
class ProjectDependencyResolver
{
  private final IJavaProject project;

  ProjectDependencyResolver(IJavaProject project)
  {
    this.project = project;
  }

  /**
   * The project itself comes first, followed by every project it requires, directly or
   * transitively. Empty if the project is deployed to no process model version.
   */
  List<URI> getLocationsOfAllRequiredProjects()
  {
    IProcessModelVersion pmv = IProcessModelVersion.of(project.getProject());
    if (pmv == null)
    {
      return List.of();
    }
    return Stream.concat(
            Stream.of(pmv),
            pmv.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED).stream())
            .map(IProcessModelVersion::getProjectUri)
            .toList();
  }
}
