/*
 * Static helpers for the override project setting: they list candidate projects, read and write
 * the chosen project, and find workspace projects by library ID. The choice is stored in the
 * designer application's configuration under the key "OverrideProject" as the string from
 * ID.toRuntimeId. The getter parses it back with ID.parseRuntimeId, and the empty and different
 * checks compare against that parsed value. Project lookups scan the workspace, and failures from
 * the resource data model are rethrown as IvyRuntimeException.
 */
package ch.veltavan.ivy.designer.override.ui.wizard;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class OverrideProjectConfigurator
{
  private OverrideProjectConfigurator()
  {
  }

  /**
   * Candidates are Ivy projects that require at least one other project; each is mapped to its
   * library ID, and a project whose configuration cannot be loaded aborts the whole list.
   */
  public static List<ID> getOverrideProjects()
  {
    return getIvyProjects()
            .stream()
            .filter(project -> !project.getAllRequiredProjects().isEmpty())
            .map(OverrideProjectConfigurator::getLibraryId)
            .collect(Collectors.toList());
  }

  public static ID getOverrideProjectLibraryId()
  {
    String overrideConfig = getConfiguration().getOrDefault("OverrideProject");
    return ID.parseRuntimeId(overrideConfig);
  }

  public static void setOverrideProject(ID overrideProject)
  {
    // An empty ID is ignored and leaves any stored value in place; removeOverrideProject is the
    // way to clear the setting.
    if (overrideProject.isEmpty())
    {
      return;
    }
    getConfiguration().set("OverrideProject", overrideProject.toRuntimeId());
  }

  public static void removeOverrideProject()
  {
    getConfiguration().remove("OverrideProject");
  }

  private static IConfiguration getConfiguration()
  {
    // Throws NoSuchElementException when no designer application is registered; the cast reaches
    // getConfiguration on the internal interface.
    IApplicationInternal app = (IApplicationInternal) IApplicationRepository.instance().designer().orElseThrow();
    return app.getConfiguration();
  }

  public static ID getLibraryIdOfIvyProject(IIvyProject project)
  {
    try
    {
      return ILibraryConfiguration.of(project.project()).getId();
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException("Failed loading project id for project: " + project.getName(), ex);
    }
  }

  public static boolean isOverrideProjectConfigEmpty()
  {
    // A blank id after parsing counts as "not configured".
    return StringUtils.isBlank(getOverrideProjectLibraryId().id());
  }

  public static boolean isOverrideProjectDifferent(ID overrideProjectId)
  {
    return !getOverrideProjectLibraryId().equals(overrideProjectId);
  }
  public static boolean isOverrideProjectRequired(Project requiredProject, Project dependentProject)
  {
    try
    {
      // Without a dependent project there is no dependency to check, so the answer is false rather
      // than an error.
      if (dependentProject == null)
      {
        return false;
      }
      return IvyProjectNavigationUtil.isDependentProject(requiredProject, dependentProject);
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException("Could not access projects " + requiredProject + ", " + dependentProject, ex);
    }

  }
  public static Project getProject(ID projectId)
  {
    try
    {
      // Returns null when no workspace project has this library ID, so callers must handle null.
      IIvyProject ivyProject = getIvyProject(projectId.toRuntimeId());
      if (ivyProject == null)
      {
        return null;
      }
      return ivyProject.project();
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException("Could not get IvyProject from " + projectId, ex);
    }
  }

  private static IIvyProject getIvyProject(String runtimeId) throws CoreException
  {
    API.checkNotNull(runtimeId, "runtimeId");
    // Scans every workspace project; projects for which IIvyProject.of gives null are skipped, and
    // the first matching library ID is returned.
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
    {
      IIvyProject ivyProject = IIvyProject.of(project);
      if (ivyProject != null)
      {
        try
        {
          ILibraryConfiguration library = ILibraryConfiguration.of(ivyProject.project());
          if (library != null 
              && library.getId().equals(ID.parseRuntimeId(runtimeId)))
          {
            return ivyProject;
          }
        }
        catch (ResourceDataModelException ex)
        {
          // Turns a data model failure into a cancel-status CoreException, which getProject wraps
          // into IvyRuntimeException.
          throw new CoreException(Status.CANCEL_STATUS); 
        }
      }
    }
    return null;
  }

  /**
   * Resolves against the config directory, for example <config>/applications/designer/app.yaml.
   */
  public static Path getDesignerAppYamlFile()
  {
    return IFileAccess.instance().config()
            .resolve("applications")
            .resolve("designer")
            .resolve("app.yaml");
  }

  private static List<IIvyProject> getIvyProjects()
  {
    return IvyProjectUtil.getIvyProjectManager().getIvyProjects();
  }

  /**
   * Used by getOverrideProjects; a load failure becomes an IvyRuntimeException naming the project.
   */
  private static ID getLibraryId(IIvyProject project)
  {
    try
    {
      return ILibraryConfiguration.of(project.project()).getId();
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException("Could not get library id of project " + project);
    }
  }

}
