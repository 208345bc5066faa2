/*
 * Resolves which project stands in for a requesting project. It reads the OverrideProject entry
 * from the requester's application configuration. If that entry is null or blank, the requester is
 * returned unchanged. Otherwise it searches the projects that depend on the requester for one
 * whose Maven id equals the entry. A null requester yields null.
 */
package ch.veltavan.ivy.application.project;

import ch.veltavan.ivy.application.app.Application;

import java.util.List;

import org.apache.log4j.Logger;

public class OverrideProjectConfiguration
{

  public static final String OVERRIDE_PROJECT_KEY = "OverrideProject";
  private final static Logger LOGGER = Logger.getLogger(OverrideProjectConfiguration.class);

  public static Project getOverrideProject(Project requestingProject)
  {
    if (requestingProject == null)
    {
      return null;
    }
    var libraryConfigId = getProjectOverrideConfiguration(requestingProject);
    if (libraryConfigId == null || libraryConfigId.isBlank())
    {
      return requestingProject;
    }
    return getConfiguredOverrideProject(requestingProject, libraryConfigId);
  }

  private static String getProjectOverrideConfiguration(Project project)
  {
    return project.app().config().get().get(OVERRIDE_PROJECT_KEY).orElse(null);
  }

  /**
   * When no dependent project matches, all projects of the application are scanned. This scan only
   * decides whether to log an error for an id that exists nowhere. Either way the requester is
   * returned.
   */
  private static Project getConfiguredOverrideProject(Project requestingProject, String libraryConfigId)
  {
    List<Project> projects = requestingProject.allDependentProjects()
            .filter(project -> isOverridingProject(project, libraryConfigId))
            .toList();
    if (projects.isEmpty())
    {
      Application app = requestingProject.app();
      var overrideExists = app.projects().all()
              .anyMatch(project -> libraryConfigId.equals(project.mavenCoordinates().id()));
      if (!overrideExists)
      {
        LOGGER.error("Configured '" + OVERRIDE_PROJECT_KEY + "' does not exist: " + libraryConfigId);
      }
      return requestingProject;
    }
    // With several matches, the first one in the stream's order wins.
    return projects.get(0); // what if multiple projects?
  }

  private static boolean isOverridingProject(Project project, String libraryConfigId)
  {
    return libraryConfigId.equals(project.mavenCoordinates().id());
  }

}
