/*
 * Reads and writes the PrimeFaces version kept under the PRIMEFACES_VERSION key in the project
 * preferences; a missing entry reads as 7, and setCurrent writes 13.
 */
package ch.veltavan.ivy.project.restricted;

import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import org.eclipse.core.resources.IProject;

public record PrimefacesVersion(
        int version
        )
{
  private static final String PRIMEFACES_VERSION = "PRIMEFACES_VERSION";
  private static final int INITIAL_VERSION = 7;
  private static final int CURRENT_VERSION = 13;
  public static final PrimefacesVersion CURRENT = new PrimefacesVersion(CURRENT_VERSION);

  /**
   * Example: 7 or 12 give true; 13 or higher give false.
   */
  public boolean isOlder()
  {
    if (version < CURRENT_VERSION)
    {
      return true;
    }
    return false;
  }

  public static final void setCurrent(IProject project)
  {
    new IvyProjectPrefs(project).setVersion(PRIMEFACES_VERSION, CURRENT_VERSION);
  }

  public static final PrimefacesVersion of(IProject project)
  {
    int version = new IvyProjectPrefs(project)
            .getVersion(PRIMEFACES_VERSION, INITIAL_VERSION);
    return new PrimefacesVersion(version);
  }

  @Override
  public String toString()
  {
    // Prints the bare number, e.g. "13" for CURRENT, instead of the record's default form with the
    // field name.
    return String.valueOf(version);
  }

}
