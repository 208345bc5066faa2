/*
 * Checks for and enables the m2e Maven nature on workspace projects. The public enable runs the
 * work in an Eclipse Job and joins it, so callers block until it finishes. A CoreException raised
 * inside the job is logged as a warning rather than thrown, and the job reports OK status either
 * way.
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
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.project.ResolverConfiguration;

public class MavenNature
{
  private static final Logger LOGGER = Logger.getLogger(MavenNature.class);

  public static boolean isPresent(IProject project)
  {
    try
    {
      // An exception from hasNature, for example on a closed or missing project, is treated as the
      // nature being absent.
      return project.hasNature("org.eclipse.m2e.core.maven2Nature");
    }
    catch (CoreException ex)
    {
      return false;
    }
  }

  /**
   * Enables the maven nature for the given project
   */
  public static void enable(IProject project)
  {
    var job = new Job("toM2e")
    {
      @Override
      protected IStatus run(IProgressMonitor monitor)
      {
        enable(project, monitor);
        return Status.OK_STATUS;
      }
    };
    job.schedule();
    try
    {
      // Joining makes enable synchronous; an interrupted wait is rethrown as an unchecked
      // exception.
      job.join();
    }
    catch (InterruptedException ex)
    {
      throw new RuntimeException("Failed to enable Maven nature", ex);
    }
  }

  private static void enable(IProject project, IProgressMonitor monitor)
  {
    try
    {
      // Presence is read before enabling because afterwards it would always be true.
      var hasMavenNature = isPresent(project);
      IProjectConfigurationManager configurationManager = MavenPlugin.getProjectConfigurationManager();
      configurationManager.enableMavenNature(project, newResolverConfig(), monitor);
      // Only projects that newly gained the nature get a full configuration update.
      if (!hasMavenNature)
      {
        configurationManager.updateProjectConfiguration(project, monitor);
      }
    }
    catch (CoreException ex)
    {
      LOGGER.warn("Enabling maven nature for '" + project + "' failed.", ex);
    }
  }

  private static ResolverConfiguration newResolverConfig()
  {
    ResolverConfiguration configuration = new ResolverConfiguration();
    // Dependencies are resolved against projects open in the workspace, and the empty string
    // selects no profiles.
    configuration.setResolveWorkspaceProjects(true);
    configuration.setSelectedProfiles("");
    return configuration;
  }
}
