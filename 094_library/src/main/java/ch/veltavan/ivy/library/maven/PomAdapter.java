/*
 * Renders a LibrarySpecification back into a Maven version string. getRange hands it to
 * RangeAdapter, which picks one of three forms: an open range from Version 1 when no bound is set,
 * the plain version when both bounds are equal and inclusive, and otherwise a range whose two
 * sides RangePartAdapter writes from each bound.
 */
package ch.veltavan.ivy.library.maven;

import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;

public class PomAdapter
{
  public static String getVersion(Version libraryVersion)
  {
    return libraryVersion.getRaw();
  }
  
  static String getVersion(LibraryVersionSpecification versionSpec)
  {
    return getVersion(ModelVersionAdapter.adapt(versionSpec));
  }

  public static String getRange(LibrarySpecification dependency)
  {
    return new RangeAdapter(dependency).toPomRange();
  }

  static class RangeAdapter
  {
    private final LibrarySpecification dependency;

    RangeAdapter(LibrarySpecification dependency)
    {
      this.dependency = dependency;
    }

    String toPomRange()
    {
      if (isUnspecified())
      {
        // Both bounds null gives a lower bound of new Version(1) rendered through getRaw, open
        // above.
        return "[" + getVersion(new Version(1)) + ",)";
      }
      if (isFixVersion())
      {
        return getVersion(dependency.getMinimumVersion());
      }
      // With raw versions, min 1.0 inclusive and max 2.0 exclusive give [1.0,2.0); min null and
      // max 2.0 inclusive give (,2.0]; min 1.0 exclusive with max 1.0 inclusive is not fixed and
      // gives (1.0,1.0].
      return RangePartAdapter.forVersion(dependency.getMinimumVersion()).toStartPart() + ","
              + RangePartAdapter.forVersion(dependency.getMaximumVersion()).toEndPart();
    }

    private boolean isUnspecified()
    {
      if (dependency.getMinimumVersion() == null && dependency.getMaximumVersion() == null)
      {
        return true;
      }
      return false;
    }

    private boolean isFixVersion()
    {
      if (dependency.getMinimumVersion() != null && dependency.getMaximumVersion() != null)
      {
        var minVersionSpec = dependency.getMinimumVersion();
        var maxVersionSpec = dependency.getMaximumVersion();
        var minVersion = ModelVersionAdapter.adapt(minVersionSpec);
        var maxVersion = ModelVersionAdapter.adapt(maxVersionSpec);
        // Versions are compared as Version objects, not raw strings, and both sides must be
        // inclusive.
        if (minVersion.equals(maxVersion)
                && minVersionSpec.isInclusive()
                && maxVersionSpec.isInclusive())
        {
          return true;
        }
      }
      return false;
    }
  }

  public static class RangePartAdapter
  {
    private final Version version;
    private final boolean inclusive;

    static RangePartAdapter forVersion(LibraryVersionSpecification versionSpec)
    {
      if (versionSpec == null)
      {
        // A missing bound becomes an open side; its inclusive flag is then ignored by both part
        // methods.
        return new RangePartAdapter(null, false);
      }
      Version version = ModelVersionAdapter.adapt(versionSpec);
      return new RangePartAdapter(version, versionSpec.isInclusive());
    }

    public RangePartAdapter(Version version, boolean inclusive)
    {
      this.version = version;
      this.inclusive = inclusive;
    }

    /**
     * Lower side: '[' when inclusive, '(' when exclusive or missing, followed by the version if
     * any.
     */
    public String toStartPart()
    {
      if (version == null)
      {
        return "(";
      }
      String pomVersion = getVersion(version);
      if (inclusive)
      {
        return "[" + pomVersion;
      }
      return "(" + pomVersion;
    }

    public String toEndPart()
    {
      if (version == null)
      {
        return ")";
      }
      String pomVersion = getVersion(version);
      if (inclusive)
      {
        return pomVersion + "]";
      }
      return pomVersion + ")";
    }
  }
}
