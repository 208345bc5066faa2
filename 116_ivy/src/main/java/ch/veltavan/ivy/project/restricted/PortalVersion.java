/*
 * Reads and writes the portal version kept under the PORTAL_VERSION key in the project
 * preferences; a missing entry reads as 8, and setCurrent writes 10.
 */
package ch.veltavan.ivy.project.restricted;

import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import org.eclipse.core.resources.IProject;

public record PortalVersion(
        int version
        )
{
  private static final String PORTAL_VERSION = "PORTAL_VERSION";
  private static final int INITIAL_VERSION = 8;
  private static final int CURRENT_VERSION = 10;

  public static final PortalVersion CURRENT = new PortalVersion(CURRENT_VERSION);

  /**
   * Example: a project without the entry reads 8 and is older; only 10 or above is not.
   */
  public boolean isOlder()
  {
    if (version() < CURRENT_VERSION)
    {
      return true;
    }
    return false;
  }

  public static final void setCurrent(IProject project)
  {
    new IvyProjectPrefs(project).setVersion(PORTAL_VERSION, CURRENT_VERSION);
  }

  public static final PortalVersion of(IProject project)
  {
    int version = new IvyProjectPrefs(project)
            .getVersion(PORTAL_VERSION, INITIAL_VERSION);
    return new PortalVersion(version);
  }
}
