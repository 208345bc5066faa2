/*
 * Wraps a version string in Maven's DefaultArtifactVersion, so ordering, equality and hashing
 * follow that library's version rules while the exact input text is kept as given. The constructor
 * parses the string once. Every accessor and comparison then reads the parsed form, and only
 * getRawVersion and toString return the unparsed text.
 */
package ch.veltavan.ivy.library.impl;

import ch.veltavan.api.API;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 *
 * A class representing a qualified version.
 * <p>
 * 1. It disassembles the major, minor and increment from a pom version.
 * <br>
 * 2. It compares two pom versions (e.g. "9.9.0" is lower than "9.10.0").
 * <p>
 *
 */
public class QualifiedVersion implements Comparable<QualifiedVersion>
{
  /**
   * Parsed form, and the only basis for compareTo, equals and hashCode.
   */
  private final ArtifactVersion artifactVersion;
  /**
   * Unparsed input, returned unchanged. Equality ignores it and goes only by the parsed form.
   */
  private final String raw;

  public QualifiedVersion(String rawVersion)
  {
    API.checkNotNull(rawVersion, "rawVersion");
    this.artifactVersion = new DefaultArtifactVersion(rawVersion);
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

  public String getRawVersion()
  {
    return raw;
  }

  @Override
  public int compareTo(QualifiedVersion otherVersion)
  {
    // Numeric parts compare as numbers, not text. For 9.9.0 against 9.10.0 the minor parts 9 and
    // 10 decide, so the result is negative.
    return this.artifactVersion.compareTo(otherVersion.artifactVersion);
  }

  /**
   * Each of the four relational helpers applies one sign test to the same comparison that
   * compareTo uses.
   */
  public boolean isGreaterThan(QualifiedVersion otherVersion)
  {
    if (this.artifactVersion.compareTo(otherVersion.artifactVersion) > 0)
    {
      return true;
    }
    return false;
  }

  public boolean isGreaterOrSameAs(QualifiedVersion otherVersion)
  {
    if (this.artifactVersion.compareTo(otherVersion.artifactVersion) >= 0)
    {
      return true;
    }
    return false;
  }

  public boolean isLessThan(QualifiedVersion otherVersion)
  {
    if (this.artifactVersion.compareTo(otherVersion.artifactVersion) < 0)
    {
      return true;
    }
    return false;
  }

  public boolean isLessOrSameAs(QualifiedVersion otherVersion)
  {
    if (this.artifactVersion.compareTo(otherVersion.artifactVersion) <= 0)
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes only the parsed form, matching equals, which also compares nothing else.
    return artifactVersion.hashCode();
  }

  @Override
  public boolean equals(Object otherVersion)
  {
    if (otherVersion == null)
    {
      return false;
    }
    if (otherVersion == this)
    {
      return true;
    }
    // An exact class test, not instanceof, so an instance of a subclass never equals a plain
    // QualifiedVersion.
    if (otherVersion.getClass() != getClass())
    {
      return false;
    }
    return this.artifactVersion.equals(((QualifiedVersion)otherVersion).artifactVersion);
  }

  @Override
  public String toString()
  {
    return getRawVersion();
  }

}
