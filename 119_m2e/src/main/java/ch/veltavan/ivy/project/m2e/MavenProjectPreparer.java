/*
 * Adds m2e updates to project preparation: for a Maven project with m2e installed, it updates the
 * project's Maven configuration and then refreshes its dependent Maven projects. Other projects
 * are left untouched.
 */
package ch.veltavan.ivy.project.m2e;

import ch.veltavan.ivy.project.imprt.ProjectPreparer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MavenProjectPreparer implements ProjectPreparer {

  @Override
  public void update(IProject project, IProgressMonitor monitor) {
    var mavenized = MvnProject.of(project);
    if (mavenized.isEmpty()) {
      return;
    }
    try {
      var mvnProject = mavenized.get();
      mvnProject.updateMaven(monitor);
      mvnProject.updateDependentProjects();
    } catch (CoreException ex) {
      // The checked exception is wrapped unchecked, so a failed configuration update also skips
      // the dependent refresh.
      throw new RuntimeException(ex);
    }
  }

  @Override
  public void updateDependentProjects(IProject dependingProject) {
    MvnProject.of(dependingProject)
        .ifPresent(MvnProject::updateDependentProjects);
  }

}
