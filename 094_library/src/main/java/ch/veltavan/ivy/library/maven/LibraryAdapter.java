/*
 * Turns a Maven Dependency into a LibrarySpecification. getDependency copies group and artifact
 * id, then a VersionRangeAdapter parses the version spec and writes the bounds into the same
 * specification: a plain version becomes equal inclusive minimum and maximum, a single range
 * becomes its lower and upper bounds, and several ranges are rejected.
 */
package ch.veltavan.ivy.library.maven;

import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.InvalidVersionSpecificationException;
import org.apache.maven.artifact.versioning.Restriction;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.model.Dependency;

public class LibraryAdapter
{
  public static LibrarySpecification getDependency(Dependency dependency)
  {
    LibrarySpecification librarySpec = new LibrarySpecification();
    librarySpec.setGroupId(dependency.getGroupId());
    librarySpec.setId(dependency.getArtifactId());
    new VersionRangeAdapter(librarySpec).appendVersion(dependency.getVersion());
    return librarySpec;
  }

  /**
   * Package-level convenience that wraps the three coordinates in a Dependency first.
   */
  static LibrarySpecification getDependency(String groupId, String artifactId, String version)
  {
    Dependency dep = new Dependency();
    dep.setGroupId(groupId);
    dep.setArtifactId(artifactId);
    dep.setVersion(version);
    return getDependency(dep);
  }

  public static class VersionRangeAdapter
  {
    private final LibrarySpecification librarySpec;

    public VersionRangeAdapter(LibrarySpecification librarySpec)
    {
      this.librarySpec = librarySpec;
    }

    public void appendVersion(String pomVersionRange)
    {
      try
      {
        // A null spec gives a null range, leaving both bounds null; an unparseable spec is caught
        // below with the same result.
        VersionRange versionRange = VersionRange.createFromVersionSpec(pomVersionRange);
        if (versionRange == null)
        {
          return;
        }
        // Plain versions like 1.2 carry only a recommended version and take the fixed branch;
        // ranges like [1.0,2.0) carry restrictions.
        if (versionRange.hasRestrictions())
        {
          appendVersionRange(versionRange);
        }
        else
        {
          var version = versionRange.getRecommendedVersion();
          appendFixedVersion(version);
        }
      }
      catch (InvalidVersionSpecificationException ex)
      {
        // ignore
      }
    }

    private void appendVersionRange(VersionRange versionRange)
    {
      failForMultipleVersions(versionRange);
      // Only the single restriction is used; an open side stays null, so [1.0,) sets only a
      // minimum 1.0 inclusive, and (,2.0) only a maximum 2.0 exclusive.
      Restriction restriction = versionRange.getRestrictions().get(0);
      if (restriction.getLowerBound() != null)
      {
        LibraryVersionSpecification minVersionSpec = getPart(restriction.getLowerBound(), restriction.isLowerBoundInclusive());
        librarySpec.setMinimumVersion(minVersionSpec);
      }
      if (restriction.getUpperBound() != null)
      {
        LibraryVersionSpecification maxVersionSpec = getPart(restriction.getUpperBound(), restriction.isUpperBoundInclusive());
        librarySpec.setMaximumVersion(maxVersionSpec);
      }
    }

    private void failForMultipleVersions(VersionRange versionRange)
    {
      // E.g. [1,2),[3,4) gives two restrictions and throws IllegalArgumentException naming the
      // dependency, which appendVersion does not catch.
      if (versionRange.getRestrictions().size() > 1)
      {
        ID id = ModelIdAdapter.adapt(librarySpec);
        throw new IllegalArgumentException("Multiple version ranges on ivy project dependency '" + id + "' are not supported in pom.xml");
      }
    }

    private void appendFixedVersion(ArtifactVersion strictVersion)
    {
      // Both bounds share one inclusive spec object, so 1.2 reads back as a fixed version in
      // PomAdapter.
      LibraryVersionSpecification libraryVersionSpec = getPart(strictVersion, true);
      librarySpec.setMinimumVersion(libraryVersionSpec);
      librarySpec.setMaximumVersion(libraryVersionSpec);
    }

    static LibraryVersionSpecification getPart(ArtifactVersion artifactVersion, boolean inclusive)
    {
      LibraryVersionSpecification libraryVersionSpec = new LibraryVersionSpecification();
      libraryVersionSpec.setVersion(artifactVersion.toString());
      libraryVersionSpec.setInclusive(inclusive);
      return libraryVersionSpec;
    }
  }
}
