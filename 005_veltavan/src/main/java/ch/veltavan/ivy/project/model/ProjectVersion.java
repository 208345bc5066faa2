package ch.veltavan.ivy.project.model;

import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

public record ProjectVersion(int version)
{
  /**
   * The latest project version supported by this Ivy release.
   */
  public static final int CURRENT = 140023;

  /**
   * Reads the .ivyproject file on each call; a project with no version anywhere yields 0.
   */
  public static ProjectVersion of(ProjectModel project)
  {
    return new ProjectVersion(new IvyProjectPrefs(project).version());
  }

  public boolean isLatest()
  {
    return version == CURRENT;
  }

  /**
   * A version below CURRENT is neither latest nor newer, e.g. 140022.
   */
  public boolean isNewer()
  {
    return version > CURRENT;
  }
  
  @Override
  public String toString()
  {
    return String.valueOf(version);
  }

  /**
   * Minimum project versions required by the different runtimes.
   */
  public interface Minimum
  {
    int DEPLOY = 140022;
    int ENGINE = 140022;
    int CLI = 100000;
    int IDE = 100000;
    int PACKED = 140022;

  }
}
