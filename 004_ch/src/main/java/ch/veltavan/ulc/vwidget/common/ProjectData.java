package ch.veltavan.ulc.vwidget.common;

/**
 * A project found in a folder or an archive: where it is, its name and, from its configuration,
 * its library id, its version and the projects it requires.
 */
public class ProjectData
{
  private String fProjectPath;
  private String fProjectName;
  private String fLibraryId;
  private String fProjectVersion;
  private String fRequireProjects;

  public String getProjectPath()
  {
    return fProjectPath;
  }

  public void setProjectPath(String projectPath)
  {
    fProjectPath = projectPath;
  }

  public String getProjectName()
  {
    return fProjectName;
  }

  public void setProjectName(String projectName)
  {
    fProjectName = projectName;
  }

  public String getLibraryId()
  {
    return fLibraryId;
  }

  public void setLibraryId(String libraryId)
  {
    fLibraryId = libraryId;
  }

  public String getProjectVersion()
  {
    return fProjectVersion;
  }

  public void setProjectVersion(String projectVersion)
  {
    fProjectVersion = projectVersion;
  }

  /**
   * @return the ids of the required projects, separated by commas
   */
  public String getRequireProjects()
  {
    return fRequireProjects;
  }

  public void setRequireProjects(String requireProjects)
  {
    fRequireProjects = requireProjects;
  }
}
