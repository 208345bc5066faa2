package ch.veltavan.ivy.migration;

import ch.veltavan.api.API;

/**
 * A direction rule from a source (origin) to a target {@link EngineVersion}.
 * Tasks are able to query this context in order to determine if they should be executed.
 */
public final class MigrationPath
{
  private final EngineVersion origin;
  private final EngineVersion target;

  /**
   * Creates a path from version strings
   * 
   * @param origin version string
   * @param target version string
   * @return path
   */
  public static MigrationPath of(String origin, String target)
  {
    return new MigrationPath(new EngineVersion(origin), new EngineVersion(target));
  }

  /**
   * @param origin
   * @param target
   */
  public MigrationPath(EngineVersion origin, EngineVersion target)
  {
    // Both versions are required, because every query compares them.
    API.checkParameterNotNull(origin, "origin");
    this.origin = origin;
    API.checkParameterNotNull(target, "target");
    this.target = target;
  }

  /**
   * True if we have a hotfix deployment in the same version line
   * @return true / false
   */
  public boolean isHotfix()
  {
    // Equal versions and downgrades are never hotfixes.
    if (!isUpgrade())
    {
      return false;
    }
    // Same major and minor, with the target ordered above the origin. A change of major or minor
    // is an upgrade but not a hotfix.
    if (origin.major == target.major && origin.minor == target.minor)
    {
      return true;
    }
    return false;
  }

  /**
   * True if we have upgrading from some origin to target
   * @return
   */
  public boolean isUpgrade()
  {
    if (origin.compareTo(target) < 0)
    {
      return true;
    }
    return false;
  }

  /**
   * True if we have a downgrading from some origin to target
   * @return
   */
  public boolean isDowngrade()
  {
    if (origin.compareTo(target) > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * If some version passes through the an upgrade of this path
   * @param checkVersion
   * @return
   */
  boolean hits(String checkVersion)
  {
    var version = new EngineVersion(checkVersion);
    // Half-open range: a version equal to origin does not hit, but one equal to target does. When
    // origin is at or above target, nothing can hit.
    if (origin.compareTo(version) < 0 && target.compareTo(version) >= 0)
    {
      return true;
    }
    return false;
  }

  /**
   * True if this path upgrades and a migration of some code is performed at some version
   * @param checkVersion
   * @return
   */
  public boolean upgradePassing(String checkVersion)
  {
    if (isUpgrade() && hits(checkVersion))
    {
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return origin + " > " + target;
  }
}
