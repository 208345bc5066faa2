/*
 * Holds a lower and an upper version bound, each inclusive or exclusive, where a bound with a null
 * version sets no limit on that side. It tests whether a version lies within both bounds, checks
 * whether the bounds can admit any version, and renders them in Maven range notation or with ".."
 * between the ends. Ranges come from a library specification's minimum and maximum, or directly
 * from two bounds.
 */
package ch.veltavan.ivy.application.value;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.ILibrarySpecification;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents a maven version range to select a specific library version
 */
@PublicAPI
public class VersionRange
{
  public static final VersionRange UNSPECIFIED = new VersionRange(VersionBound.UNSPECIFIED, VersionBound.UNSPECIFIED);
  private final VersionBound minBound;
  private final VersionBound maxBound;

  @PublicAPI
  public static VersionRange of(ILibrarySpecification spec)
  {
    // A null specification yields the shared unspecified range instead of failing.
    if (spec == null)
    {
      return UNSPECIFIED;
    }
    return new VersionRange(VersionBound.of(spec.getMinimumVersion()), VersionBound.of(spec.getMaximumVersion()));
  }

  @PublicAPI
  public VersionRange(VersionBound minBound, VersionBound maxBound)
  {
    API.checkNotNull(minBound, "minBound");
    API.checkNotNull(maxBound, "maxBound");
    this.minBound = minBound;
    this.maxBound = maxBound;
  }

  @PublicAPI
  public boolean isVersionInRange(QualifiedVersion version)
  {
    QualifiedVersion versionWithoutQualifier = version;
    // A version passes only if it meets both bounds. With [1.0.0,2.0.0), 2.0.0 fails the exclusive
    // maximum while 1.0.0 passes the inclusive minimum.
    if (!maxVersionMatches(versionWithoutQualifier))
    {
      return false;
    }
    if (!minVersionMatches(versionWithoutQualifier))
    {
      return false;
    }
    return true;
  }

  private boolean maxVersionMatches(QualifiedVersion version)
  {
    if (maxBound.version == null)
    {
      return true;
    }
    // An inclusive maximum allows equality and an exclusive one requires strictly less, using
    // QualifiedVersion's Maven ordering.
    if (maxBound.isInclusive)
    {
      return version.isLessOrSameAs(maxBound.version);
    }
    return version.isLessThan(maxBound.version);
  }

  private boolean minVersionMatches(QualifiedVersion version)
  {
    if (minBound.version == null)
    {
      return true;
    }
    if (minBound.isInclusive)
    {
      return version.isGreaterOrSameAs(minBound.version);
    }
    return version.isGreaterThan(minBound.version);
  }
  
  @PublicAPI
  public boolean isValid()
  {
    // A range with either end open is always valid. Equal bounds are valid only when both ends are
    // inclusive, as in [1.0.0,1.0.0]. A maximum below the minimum is invalid.
    if (minBound.version == null || maxBound.version == null)
    {
      return true;
    }
    if (maxBound.version.isGreaterThan(minBound.version))
    {
      // Maximum 1.0.1 over minimum 1.0.0 with both ends exclusive, i.e. (1.0.0,1.0.1), is
      // rejected; any other maximum above the minimum is accepted.
      if (maxBound.version.equals(minBound.version.raiseIncrementalByOne()))
      {
        if (!maxBound.isInclusive && !minBound.isInclusive)
        {
          return false;
        }
      }
      return true;
    }
    if (maxBound.version.equals(minBound.version))
    {
      if (!maxBound.isInclusive || !minBound.isInclusive)
      {
        return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return toString("..");
  }

  public String toMavenString()
  {
    return toString(",");
  }

  private String toString(String delimiter)
  {
    StringBuilder builder = new StringBuilder();
    // An absent bound leaves its side empty. A lone inclusive minimum of 1.0.0 renders "[1.0.0,"
    // in Maven form and "[1.0.0.." otherwise, and a range with neither bound is just the
    // delimiter.
    if (minBound.version != null)
    {
      if (minBound.isInclusive)
      {
        builder.append("[");
      }
      else
      {
        builder.append("(");
      }
      // Appends the version's raw text through its toString.
      builder.append(minBound.version);
    }
    builder.append(delimiter);
    if (maxBound.version != null)
    {
      builder.append(maxBound.version);
      if (maxBound.isInclusive)
      {
        builder.append("]");
      }
      else
      {
        builder.append(")");
      }
    }
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj instanceof VersionRange)
    {
      VersionRange other = (VersionRange) obj;
      // Both bounds must match; hashCode combines the same two fields in the same order, so the
      // two methods agree.
      return new EqualsBuilder()
              .append(minBound, other.minBound)
              .append(maxBound, other.maxBound)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(minBound)
            .append(maxBound)
            .toHashCode();
  }
}
