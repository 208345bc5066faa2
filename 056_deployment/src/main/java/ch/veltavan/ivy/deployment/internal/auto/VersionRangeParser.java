/*
 * Turns a target version text into a VersionRange by way of maven's range parser. A single version
 * becomes a range whose two bounds are that version, both inclusive. A bracketed spec must give
 * exactly one restriction, whose bounds are copied with their inclusiveness. Text that maven
 * rejects ends in IllegalArgumentException.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.application.value.VersionBound;
import ch.veltavan.ivy.application.value.VersionRange;

import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.Restriction;

/**
 * Parses the target version of a deployment: a maven version range, e.g. "[1.2,1.3)" or
 * "(,2.0]", or a single version, e.g. "1.2", which selects exactly that version.
 */
public class VersionRangeParser
{
  private final String spec;

  public VersionRangeParser(String spec)
  {
    this.spec = spec;
  }

  /**
   * @return the range
   * @throws IllegalArgumentException if the text is no version range
   */
  public VersionRange parse()
  {
    org.apache.maven.artifact.versioning.VersionRange mavenRange;
    try
    {
      // Blanks around the text are trimmed before parsing; a null spec fails here with a
      // NullPointerException instead of the IllegalArgumentException.
      mavenRange = org.apache.maven.artifact.versioning.VersionRange.createFromVersionSpec(spec.trim());
    }
    catch (InvalidVersionSpecificationException ex)
    {
      throw new IllegalArgumentException("Invalid target version range '" + spec + "'", ex);
    }
    // Maven sets a recommended version only for a plain version such as "1.2", and its restriction
    // is then unbounded, so this check must come first to pin the range to 1.2 on both sides.
    if (mavenRange.getRecommendedVersion() != null)
    {
      var version = new QualifiedVersion(mavenRange.getRecommendedVersion().toString());
      return new VersionRange(new VersionBound(version, true), new VersionBound(version, true));
    }
    // A union such as "[1,2),[3,4)" gives two restrictions and is rejected.
    if (mavenRange.getRestrictions().size() != 1)
    {
      throw new IllegalArgumentException("Target version range '" + spec + "' must consist of one range");
    }
    Restriction restriction = mavenRange.getRestrictions().get(0);
    return new VersionRange(
            bound(restriction.getLowerBound(), restriction.isLowerBoundInclusive()),
            bound(restriction.getUpperBound(), restriction.isUpperBoundInclusive()));
  }

  private static VersionBound bound(org.apache.maven.artifact.versioning.ArtifactVersion version, boolean inclusive)
  {
    if (version == null)
    {
      // A missing side, such as the lower one of "(,2.0]", has no version, and its inclusive flag
      // is dropped.
      return VersionBound.UNSPECIFIED;
    }
    return new VersionBound(new QualifiedVersion(version.toString()), inclusive);
  }
}
