package ch.veltavan.ivy.project;

import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import org.eclipse.core.resources.IProject;

/**
 * The <em>project version</em> is an internal project format specifier.
 * This helper encapsulates all known project format versions and their semantics
 */
public record IvyProjectVersion(int version) {

  /** the current project format version */
  public static final int CURRENT = 132003;
  public static final IvyProjectVersion CURRENT_VERSION = new IvyProjectVersion(CURRENT);

  /**
   * Version threshold of the "packed" project format
   */
  public static final int OLDEST_PACKED = 120000;

  /** 
   * The oldest version that is convertable
   */
  public static final int OLDEST_CONVERTABLE = 100_000;

  /**
   * The oldest version that is deployable. 
   */
  public static final int OLDEST_DEPLOYABLE = OLDEST_CONVERTABLE;

  /**
   * Read version of project
   * @param project
   * @return the project version read from the project preferences
   */
  public static IvyProjectVersion of(IProject project) {
    return new IvyProjectVersion(new IvyProjectPrefs(project).getVersion());
  }

  public boolean isLatest() {
    return version == CURRENT;
  }

  public boolean isOlder() {
    return version < CURRENT;
  }
  
  public boolean isNewer() {
    return version > CURRENT;
  }
  
  public boolean isConvertable() {
    return version >= OLDEST_CONVERTABLE;
  }

  /**
   * Uses the same threshold as isConvertable, so both give the same answer for every version.
   */
  public boolean isDeployable() {
    return version >= OLDEST_DEPLOYABLE;
  }

  public boolean isSameMajor() {
    // Only the leading digits are compared, so 132003 and 135000 share major 13.
    return (major() == IvyProjectVersion.CURRENT / 10000);
  }

  /**
   * Derives the product version (major.minor) from the project version.
   * @return the product version or "unknown" for too small versions
   */
  public String toProduct() {
    var v = version;
    // Below 10000 the major would be 0, so no product version is derived.
    if (v < 10000) {
      return "unknown";
    }
    int major = major();
    // Minor is the thousands digit after the major. For 132003 the major is 13 and the minor is
    // 132 - 130 = 2, giving "13.2".
    int minor = (v / 1000) - (major * 10);
    return major + "." + minor;
  }

  @Override
  public String toString() {
    return String.valueOf(version);
  }
  
  private int major() {
    return version / 10000;
  }
  
}
