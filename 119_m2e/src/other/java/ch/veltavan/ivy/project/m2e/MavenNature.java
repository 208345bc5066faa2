/*
 * Tests for the m2e Maven nature on a project and adds it. The public enable schedules a platform
 * job that runs the private overload, then blocks in join until the job ends, so the nature is in
 * place when the call returns. An interrupt while waiting becomes a RuntimeException. Failures
 * inside the job are only logged, and the job still reports OK.
 */
package ch.veltavan.ivy.project.m2e;

import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.project.ResolverConfiguration;

public class MavenNature {

  private static final Logger LOGGER = Logger.getLogger(MavenNature.class);

  /**
   * True if the project has the Maven nature
   */
  public static boolean isPresent(IProject project) {
    try {
      return project.hasNature("org.eclipse.m2e.core.maven2Nature");
    } catch (CoreException ex) {
      // hasNature throws for a closed or missing project, which is treated here as having no
      // nature.
      return false;
    }
  }

  /**
   * Adds the Maven nature to the project in a job and waits for it to finish
   */
  public static void enable(IProject project) {
    var job = new Job("toM2e") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        enable(project, monitor);
        return Status.OK_STATUS;
      }
    };
    job.schedule();
    try {
      job.join();
    } catch (InterruptedException ex) {
      throw new RuntimeException("Failed to enable Maven nature", ex);
    }
  }

  private static void enable(IProject project, IProgressMonitor monitor) {
    try {
      // The nature is read before enabling, so the configuration update runs only when the project
      // is first converted.
      var hasMavenNature = isPresent(project);
      var mavenProjectManager = MavenPlugin.getProjectConfigurationManager();
      mavenProjectManager.enableMavenNature(project, newResolverConfig(), monitor);
      if (!hasMavenNature) {
        mavenProjectManager.updateProjectConfiguration(project, monitor);
      }
    } catch (CoreException ex) {
      LOGGER.warn("Enabling maven nature for '"+project+"' failed.", ex);
    }
  }

  private static ResolverConfiguration newResolverConfig() {
    ResolverConfiguration configuration = new ResolverConfiguration();
    // Dependencies resolve against open workspace projects, and the empty profile string selects
    // no extra profiles.
    configuration.setResolveWorkspaceProjects(true);
    configuration.setSelectedProfiles("");
    return configuration;
  }

}
