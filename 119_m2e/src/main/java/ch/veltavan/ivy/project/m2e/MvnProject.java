/*
 * Wraps a Maven-enabled workspace project so that m2e calls are made only for real Maven projects.
 * The factory returns empty unless the m2e core bundle is loaded and the project has the Maven
 * nature, and dependents are filtered by the same test. Callers update the project's own
 * configuration, then ask m2e's registry to refresh its dependent Maven projects.
 */
package ch.veltavan.ivy.project.m2e;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.project.IIvyProject;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.MavenUpdateRequest;

/**
 * Represents a ivy project that is maven enabled.
 * 
 * Handles m2e related behavior.
 */
@SuppressWarnings("restriction")
class MvnProject {

  private final IProject project;

  static Optional<MvnProject> of(IProject project) {
    if (!isMavenProject(project)) {
      return Optional.empty();
    }
    return Optional.of(new MvnProject(project));
  }

  private static boolean isMavenProject(IProject project) {
    var m2e = EclipsePlatformUtils.getBundle("org.eclipse.m2e.core");
    // Without the m2e bundle, a project counts as non-Maven even if it carries the nature.
    if (m2e == null) {
      return false; // no m2e available
    }
    return MavenNature.isPresent(project);
  }

  private MvnProject(IProject project) {
    this.project = project;
  }

  void updateMaven(IProgressMonitor monitor) throws CoreException {
    var mvnMgr = MavenPlugin.getProjectConfigurationManager();
    mvnMgr.updateProjectConfiguration(project, monitor);
  }

  void updateDependentProjects() {
    var deps = IIvyProject.of(project)
        .getDependentProjects().stream()
        .map(IIvyProject::getProject)
        .filter(MvnProject::isMavenProject)
        .toList();
    // An empty list means no dependent is a Maven project, so no refresh request is sent.
    if (!deps.isEmpty()) {
      // Both flags false asks for an online refresh that does not force dependency updates.
      var request = new MavenUpdateRequest(deps, false, false);
      MavenPlugin.getMavenProjectRegistry().refresh(request);
    }
  }
}
