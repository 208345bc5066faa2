/*
 * Wraps an Eclipse project only when the m2e bundle is installed and the project carries the Maven
 * nature; otherwise the factory returns an empty Optional. A wrapped project can update its own
 * Maven configuration. It can also refresh, in one registry request, those of its Ivy dependent
 * projects that pass the same Maven check.
 */
package ch.veltavan.ivy.project.internal.imprt.iar;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.m2e.MavenNature;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.MavenUpdateRequest;
import org.osgi.framework.Bundle;

class MvnProject
{
  private final IProject project;

  static Optional<MvnProject> of(IProject project)
  {
    if (!isMavenProject(project))
    {
      return Optional.empty();
    }
    return Optional.of(new MvnProject(project));
  }

  private static boolean isMavenProject(IProject project)
  {
    // Returns false when m2e is not installed, even if the project description still declares the
    // Maven nature.
    Bundle m2e = EclipsePlatformUtils.getBundle("org.eclipse.m2e.core");
    if (m2e == null)
    {
      return false;
    }
    return MavenNature.isPresent(project);
  }

  private MvnProject(IProject project)
  {
    this.project = project;
  }

  void updateMaven(IProgressMonitor monitor) throws CoreException
  {
    MavenPlugin.getProjectConfigurationManager().updateProjectConfiguration(project, monitor);
  }

  void updateDependentProjects()
  {
    // Dependents without the Maven nature are dropped, so three dependents with one Maven project
    // yield a one-element array.
    var projects = IIvyProjectManager.instance().getIvyProject(project).getDependentProjects().stream()
            .map(IIvyProject::getProject)
            .filter(MvnProject::isMavenProject)
            .toArray(IProject[]::new);
    // With no Maven dependents, no refresh request is sent at all.
    if (projects.length > 0) 
    {
      // The two flags request an online refresh with no forced dependency update.
      var request = new MavenUpdateRequest(projects, false, false);
      MavenPlugin.getMavenProjectRegistry().refresh(request);
    }
  }
}
