/*
 * Wraps one required-library entry of a LibraryConfiguration: its group and id plus optional
 * minimum and maximum version bounds. Each change marks the owning LibraryConfiguration changed,
 * with this wrapper as the source. Bounds are returned as new
 * LibraryVersionSpecificationConfiguration wrappers on each call, and versionMatches tests a
 * Version against both of them.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ID;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.library.ILibrarySpecificationConfiguration;
import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.LibrarySpecification;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.ModelIdAdapter;
import ch.veltavan.ivy.library.maven.LibraryAdapter;
import ch.veltavan.ivy.library.maven.PomAdapter;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LibrarySpecificationConfiguration implements ILibrarySpecificationConfiguration
{
  /**
   * The same object sits in the owning library's list, so edits here change what that library
   * writes.
   */
  private final LibrarySpecification data;
  private final LibraryConfiguration library;

  public LibrarySpecificationConfiguration(LibraryConfiguration library, LibrarySpecification specification)
  {
    this.data = specification;
    this.library = library;
  }

  @Override
  public ILibraryVersionSpecificationConfiguration addMaximumVersion(Version version)
  {
    // New bounds are always inclusive and replace any earlier one; for example, after
    // addMaximumVersion with 3.0.0, version 3.0.0 itself still matches.
    var spec = toInclusiveVersionSpec(version);
    data.setMaximumVersion(spec);
    setChanged(this);
    return new LibraryVersionSpecificationConfiguration(library, spec);
  }

  @Override
  public ILibraryVersionSpecificationConfiguration addMinimumVersion(Version version)
  {
    var spec = toInclusiveVersionSpec(version);
    data.setMinimumVersion(spec);
    setChanged(this);
    return new LibraryVersionSpecificationConfiguration(library, spec);
  }

  private LibraryVersionSpecification toInclusiveVersionSpec(Version version)
  {
    LibraryVersionSpecification spec = new LibraryVersionSpecification();
    spec.setVersion(version.getRaw());
    spec.setInclusive(true);
    return spec;
  }

  @Override
  public ID getId()
  {
    return ModelIdAdapter.adapt(data);
  }

  @Override
  public ILibraryVersionSpecificationConfiguration getMaximumVersion()
  {
    // A null bound means that side is open.
    if (data.getMaximumVersion() == null)
    {
      return null;
    }
    return new LibraryVersionSpecificationConfiguration(library, data.getMaximumVersion());
  }

  @Override
  public ILibraryVersionSpecificationConfiguration getMinimumVersion()
  {
    if (data.getMinimumVersion() == null)
    {
      return null;
    }
    return new LibraryVersionSpecificationConfiguration(library, data.getMinimumVersion());
  }

  @Override
  public void removeMaximumVersion()
  {
    this.data.setMaximumVersion(null);
    setChanged(this);
  }

  @Override
  public void removeMinimumVersion()
  {
    this.data.setMinimumVersion(null);
    setChanged(this);
  }

  public LibrarySpecification getData()
  {
    return this.data;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Equal when ID and both bounds match; the owning library is not compared.
    if (!(obj instanceof LibrarySpecificationConfiguration))
    {
      return false;
    }
    LibrarySpecificationConfiguration other = (LibrarySpecificationConfiguration)obj;
    return new EqualsBuilder()
            .append(getId(), other.getId())
            .append(getMinimumVersion(), other.getMinimumVersion())
            .append(getMaximumVersion(), other.getMaximumVersion())
            .isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(getId())
            .append(getMinimumVersion())
            .append(getMaximumVersion())
            .toHashCode();
  }

  @Override
  public String toString()
  {
    return getId().toString() + ":version=" + getVersionRange();
  }

  @Override
  public void setId(ID id)
  {
    data.setGroupId(id.groupId());
    data.setId(id.id());
    setChanged(this);
  }

  private void setChanged(Object source)
  {
    // Any edit of an entry marks the whole library changed.
    library.setChanged(source);
  }

  @Override
  public ILibraryConfiguration getLibraryConfiguration()
  {
    return library;
  }

  @Override
  public String getVersionRange()
  {
    if (getMinimumVersion() == null && getMaximumVersion() == null)
    {
      // With no bounds the text is "unspecified"; otherwise PomAdapter formats the range from
      // data.
      return "unspecified";
    }
    return PomAdapter.getRange(data);
  }

  @Override
  public void setVersionRange(String rawVersion)
  {
    if (rawVersion == null)
    {
      // null clears both bounds, and does not mark a change when both are already absent.
      if ((data.getMinimumVersion() == null) && (data.getMaximumVersion() == null))
      {
        return;
      }
      data.setMinimumVersion(null);
      data.setMaximumVersion(null);
    }
    else
    {
      // Text equal to the current range is a no-op, including "unspecified" when no bounds are
      // set; other text is handed to LibraryAdapter.VersionRangeAdapter on data.
      if (Objects.equals(getVersionRange(), rawVersion))
      {
        return;
      }
      new LibraryAdapter.VersionRangeAdapter(data).appendVersion(rawVersion);
    }
    setChanged(this);
  }

  @Override
  public boolean versionMatches(Version version)
  {

    // An absent bound always passes; example: min 1.0 inclusive, max 2.0 exclusive, then 1.0 and
    // 1.5 match and 2.0 fails.
    if (!minMatches(getMinimumVersion(), version) || !maxMatches(getMaximumVersion(), version))
    {
      return false;
    }
    return true;
  }

  private static boolean minMatches(ILibraryVersionSpecificationConfiguration min, Version version)
  {
    if (min == null)
    {
      return true;
    }
    // A negative result means the bound is below the version; an inclusive bound also accepts 0.
    int compMin = min.getVersion().compareTo(version);
    return min.isInclusive() ? compMin <= 0 : compMin < 0;
  }

  private static boolean maxMatches(ILibraryVersionSpecificationConfiguration max, Version version)
  {
    if (max == null)
    {
      return true;
    }
    // A positive result means the bound is above the version; an inclusive bound also accepts 0.
    int compMax = max.getVersion().compareTo(version);
    return max.isInclusive() ? compMax >= 0 : compMax > 0;
  }
}
