/*
 * Static access to m2e's project registry and configuration manager: listeners can be registered,
 * a project's Maven facade looked up, and projects updated. update returns an UpdateFunctions
 * builder whose flags are set by chained calls. The flags are read only when a run method builds
 * the MavenUpdateRequest.
 */
package ch.veltavan.ivy.designer.m2e;

import ch.veltavan.log.Logger;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.m2e.core.MavenPlugin;
import org.eclipse.m2e.core.internal.MavenPluginActivator;
import org.eclipse.m2e.core.project.IMavenProjectChangedListener;
import org.eclipse.m2e.core.project.IMavenProjectFacade;
import org.eclipse.m2e.core.project.IMavenProjectRegistry;
import org.eclipse.m2e.core.project.IProjectConfigurationManager;
import org.eclipse.m2e.core.project.MavenUpdateRequest;

public class M2eProjectIntegration
{
  private static final Logger LOGGER = Logger.getLogger(M2eProjectIntegration.class);

  public static void register(IMavenProjectChangedListener projectListener)
  {
    projectManager().addMavenProjectChangedListener(projectListener);
  }

  public static void unregister(IMavenProjectChangedListener projectListener)
  {
    projectManager().removeMavenProjectChangedListener(projectListener);
  }

  public static IMavenProjectFacade getProject(IProject project)
  {
    return projectManager().getProject(project);
  }

  public static UpdateFunctions update(IProject... projects)
  {
    return new UpdateFunctions(projects);
  }

  public static class UpdateFunctions
  {
    private final IProject[] projects;
    private boolean offline;
    private boolean force;

    /**
     * offline starts from the workspace Maven offline setting, and force starts false.
     */
    public UpdateFunctions(IProject[] projects)
    {
      this.projects = projects;
      this.offline = MavenPlugin.getMavenConfiguration().isOffline();
    }

    /**
     * Also clears force, so call order matters: forced().configOnly() is not forced, while
     * configOnly().forced() is offline and forced.
     */
    public UpdateFunctions configOnly()
    {
      offline = true;
      force = false;
      return this;
    }

    public UpdateFunctions forced()
    {
      force = true;
      return this;
    }

    /**
     * Runs the update on the calling thread; a CoreException is logged, not rethrown, so callers
     * cannot see the failure.
     */
    public void runSync(IProgressMonitor monitor)
    {
      try
      {
        configManager().updateProjectConfiguration(toRequest(), monitor);
      }
      catch (CoreException ex)
      {
        LOGGER.error("Maven project update failed on "+Arrays.toString(projects), ex);
      }
    }

    /**
     * Hands the request to the project registry's refresh instead of the configuration manager,
     * with no error handling here.
     */
    public void runAsyncJob()
    {
      projectManager().refresh(toRequest());
    }

    private MavenUpdateRequest toRequest()
    {
      // List.of rejects null elements, so a null project in the array throws NullPointerException
      // here.
      return new MavenUpdateRequest(List.of(projects), offline, force);
    }
  }

  private static IProjectConfigurationManager configManager()
  {
    return MavenPlugin.getProjectConfigurationManager();
  }

  private static IMavenProjectRegistry projectManager()
  {
    return MavenPluginActivator.getDefault().getMavenProjectManager();
  }
}
