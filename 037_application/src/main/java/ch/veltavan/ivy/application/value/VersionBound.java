package ch.veltavan.ivy.application.value;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.ILibraryVersionSpecification;

import java.util.Objects;

/**
 * One end of a {@link VersionRange}: a version, and whether the version itself belongs to the
 * range. A bound without a version does not restrict its side of the range.
 */
@PublicAPI
public class VersionBound
{
  /** A bound that does not restrict its side of the range. */
  public static final VersionBound UNSPECIFIED = new VersionBound(null, false);

  final QualifiedVersion version;
  final boolean isInclusive;

  @PublicAPI
  public VersionBound(QualifiedVersion version, boolean isInclusive)
  {
    this.version = version;
    this.isInclusive = isInclusive;
  }

  /**
   * @param spec a minimum or maximum version of a library specification, or null
   * @return the bound; {@link #UNSPECIFIED} for null
   */
  @PublicAPI
  public static VersionBound of(ILibraryVersionSpecification spec)
  {
    if (spec == null)
    {
      return UNSPECIFIED;
    }
    return new VersionBound(spec.getQualifiedVersion(), spec.isInclusive());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof VersionBound other)
    {
      return isInclusive == other.isInclusive && Objects.equals(version, other.version);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(version, isInclusive);
  }

  @Override
  public String toString()
  {
    return (isInclusive ? "inclusive " : "exclusive ") + version;
  }
}
