/*
 * Turns a Maven dependency into a LibrarySpecification by parsing its version spec with Maven's
 * VersionRange. A plain version such as "1.2.0" becomes equal inclusive minimum and maximum
 * bounds. A range such as "[1.0,2.0)" maps its single restriction to a minimum of 1.0 (inclusive)
 * and a maximum of 2.0 (exclusive). More than one restriction is rejected with an exception, while
 * a null or invalid spec leaves the version bounds unset.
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

@SuppressWarnings("javadoc")
public class LibraryAdapter
{
  public static LibrarySpecification getDependency(Dependency dependency)
  {
    var librarySpec = new LibrarySpecification();
    librarySpec.setGroupId(dependency.getGroupId());
    librarySpec.setId(dependency.getArtifactId());

    new VersionRangeAdapter(librarySpec).appendVersion(dependency.getVersion());
    return librarySpec;
  }

  /**
   * Only sets bounds on the given specification, so a range with one open side, such as "[1.0,)",
   * sets only the minimum and keeps any maximum already present.
   */
  public static class VersionRangeAdapter
  {
    private final LibrarySpecification librarySpec;

    public VersionRangeAdapter(LibrarySpecification librarySpec)
    {
      this.librarySpec = librarySpec;
    }

    /**
     * An invalid spec is swallowed and leaves the specification without version bounds.
     */
    public void appendVersion(String pomVersionRange)
    {
      try
      {
        VersionRange versionRange = VersionRange.createFromVersionSpec(pomVersionRange);
        // Maven returns null for a null spec, which is the case for a dependency without a
        // version.
        if (versionRange == null)
        {
          return;
        }
        // Maven's soft version "1.2.0" has no restrictions and is exposed as the recommended
        // version, while bracketed specs have restrictions.
        if (versionRange.hasRestrictions())
        {
          appendVersionRange(versionRange);
        }
        else
        {
          ArtifactVersion version = versionRange.getRecommendedVersion();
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
      // Checked before index 0 is read; for example "[1,2),[3,4)" throws instead of silently
      // keeping only the first range.
      failForMultipleVersions(versionRange);
      Restriction restriction = versionRange.getRestrictions().get(0);
      if (restriction.getLowerBound() != null)
      {
        LibraryVersionSpecification minVersionSpec = getPart(restriction.getLowerBound(),
                restriction.isLowerBoundInclusive());
        librarySpec.setMinimumVersion(minVersionSpec);
      }

      if (restriction.getUpperBound() != null)
      {
        LibraryVersionSpecification maxVersionSpec = getPart(restriction.getUpperBound(),
                restriction.isUpperBoundInclusive());
        librarySpec.setMaximumVersion(maxVersionSpec);
      }
    }

    private void failForMultipleVersions(VersionRange versionRange)
    {
      if (versionRange.getRestrictions().size() > 1)
      {
        ID id = ModelIdAdapter.adapt(librarySpec);
        throw new IllegalArgumentException("Multiple version ranges on ivy project dependency '" + id
                + "' are not supported in pom.xml");
      }
    }

    private void appendFixedVersion(ArtifactVersion strictVersion)
    {
      LibraryVersionSpecification libraryVersionSpec = getPart(strictVersion, true);
      librarySpec.setMinimumVersion(libraryVersionSpec);
      librarySpec.setMaximumVersion(libraryVersionSpec);
    }

    /**
     * Stores the version's string form together with whether the bound includes it.
     */
    static LibraryVersionSpecification getPart(ArtifactVersion artifactVersion, boolean inclusive)
    {
      var libraryVersionSpec = new LibraryVersionSpecification();
      libraryVersionSpec.setVersion(artifactVersion.toString());
      libraryVersionSpec.setInclusive(inclusive);
      return libraryVersionSpec;
    }
  }
}
