/*
 * Pairs a parsed Maven artifact version with the exact string it was built from. Ordering,
 * equality and hashing all delegate to the parsed version, while toString returns the raw text, so
 * two equal instances can print differently. The factory methods rewrite legacy single-number
 * versions into snapshot form. raiseIncrementalByOne builds a new instance whose third component
 * is increased by one.
 */
package ch.veltavan.ivy.application.value;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Refinement of an Maven version object which also holds the version string raw data and offers some
 * additional functionality on it.
 */
@PublicAPI
public class QualifiedVersion implements Comparable<QualifiedVersion>
{
  /**
   * Parsed form, used for every comparison; raw keeps the input unchanged for display.
   */
  private final ArtifactVersion artifactVersion;
  private final String raw;

  public static QualifiedVersion fromLegacyMajor(int major)
  {
    // Major 7 becomes "7.0.0-SNAPSHOT", which already contains dots and so passes through
    // legacyAware unchanged.
    return legacyAware(major+".0.0-SNAPSHOT");
  }

  public static QualifiedVersion legacyAware(String rawVersion)
  {
    API.checkNotNull(rawVersion, "rawVersion");
    // Only dot-free input is rewritten. A plain integer such as "5" becomes "5-SNAPSHOT", a dash
    // without a dot is rejected, and other text is kept as is.
    if(!rawVersion.contains("."))
    {
      if(rawVersion.contains("-"))
      {
        // think "5-SNAPSHOT" <- confusing
        throw new RuntimeException("Invalid ivy project version format. It must be qualified e.g. 1.0.0-SNAPSHOT");
      }
      // legacy non-semantic - just contains a number  -> 5 becomes 5-SNAPSHOT
      try
      {
        // The parse only tests whether the string is an integer; its value is discarded.
        Integer.parseInt(rawVersion);
        rawVersion = rawVersion+"-SNAPSHOT";
      }
      catch (NumberFormatException ex)
      {
        // not a plain number: keep the raw version as it is
      }
    }
    return new QualifiedVersion(rawVersion);
  }

  @PublicAPI
  public QualifiedVersion(String rawVersion)
  {
    API.checkNotNull(rawVersion, "rawVersion");
    artifactVersion = new DefaultArtifactVersion(rawVersion);
    this.raw = rawVersion;
  }

  public int getMajorVersion()
  {
    return artifactVersion.getMajorVersion();
  }

  public int getMinorVersion()
  {
    return artifactVersion.getMinorVersion();
  }

  public int getIncrementalVersion()
  {
    return artifactVersion.getIncrementalVersion();
  }

  @PublicAPI
  public String getRawVersion()
  {
    return raw;
  }

  @Override
  public int compareTo(QualifiedVersion otherVersion)
  {
    // Ordering follows Maven semantics, so "1.0.0-SNAPSHOT" sorts below "1.0.0".
    return artifactVersion.compareTo(otherVersion.artifactVersion);
  }

  public boolean isGreaterThan(QualifiedVersion otherVersion)
  {
    if(artifactVersion.compareTo(otherVersion.artifactVersion) > 0)
    {
      return true;
    }
    return false;
  }

  public boolean isGreaterOrSameAs(QualifiedVersion otherVersion)
  {
    if(artifactVersion.compareTo(otherVersion.artifactVersion) >= 0)
    {
      return true;
    }
    return false;
  }

  public boolean isLessThan(QualifiedVersion otherVersion)
  {
    if(artifactVersion.compareTo(otherVersion.artifactVersion) < 0)
    {
      return true;
    }
    return false;
  }

  public boolean isLessOrSameAs(QualifiedVersion otherVersion)
  {
    if(artifactVersion.compareTo(otherVersion.artifactVersion) <= 0)
    {
      return true;
    }
    return false;
  }

  public QualifiedVersion raiseIncrementalByOne()
  {
    // The raw text is regenerated from the parsed parts rather than copied, and a non-blank
    // qualifier is reattached after a dash. For example, "1.2.3-SNAPSHOT" gives "1.2.4-SNAPSHOT",
    // and "5-SNAPSHOT", whose missing minor and incremental parts read as 0, gives
    // "5.0.1-SNAPSHOT".
    StringBuilder version = new StringBuilder()
            .append(artifactVersion.getMajorVersion())
            .append(".")
            .append(artifactVersion.getMinorVersion())
            .append(".")
            .append(artifactVersion.getIncrementalVersion()+1);
    if(StringUtils.isNotBlank(artifactVersion.getQualifier()))
    {
      version
              .append("-")
              .append(artifactVersion.getQualifier());
    }
    return new QualifiedVersion(version.toString());
  }

  @Override
  public int hashCode()
  {
    // Hashes the parsed version to stay consistent with equals, which ignores differences in raw
    // text.
    return artifactVersion.hashCode();
  }

  @Override
  public boolean equals(Object otherVersion)
  {
    if(otherVersion==null)
    {
      return false;
    }
    if(otherVersion==this)
    {
      return true;
    }
    // Requiring the exact class means a subclass instance never equals a plain QualifiedVersion.
    if(otherVersion.getClass()!=this.getClass())
    {
      return false;
    }
    return artifactVersion.equals( ((QualifiedVersion)otherVersion).artifactVersion);
  }

  @Override
  public String toString()
  {
    // Returns the raw input rather than a normalised form, so "5" passed through legacyAware
    // prints as "5-SNAPSHOT".
    return getRawVersion();
  }

}
