/*
 * Adapts one required-library entry of a library model to the configuration interface, adding
 * bound checks, range text and equality. Reads return fresh wrappers around the stored bounds.
 * Every change first writes the underlying specification and then marks the owning library as
 * changed. Bounds added through the API are always inclusive. versionMatches tests a version
 * against the two bounds, each bound being optional.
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
   * The underlying model entry; all reads and writes go through it, not through cached copies.
   */
  private final LibrarySpecification data;
  /**
   * The owning library; it receives change notifications and is handed to every version wrapper
   * created here.
   */
  private final LibraryConfiguration library;

  public LibrarySpecificationConfiguration(LibraryConfiguration library, LibrarySpecification specification)
  {
    this.data = specification;
    this.library = library;
  }

  @Override
  public ILibraryVersionSpecificationConfiguration addMaximumVersion(Version version)
  {
    var spec = toInclusiveVersionSpec(version);
    data.setMaximumVersion(spec);
    setChanged(this);
    // The returned wrapper shares the same spec object that was just stored, so changes made
    // through it reach the model.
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
    if (data.getMaximumVersion() == null)
    {
      return null;
    }
    // A new wrapper is created on each call, so equality between bounds depends on the wrapper's
    // equals, not on identity.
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
    data.setMaximumVersion(null);
    setChanged(this);
  }

  @Override
  public void removeMinimumVersion()
  {
    data.setMinimumVersion(null);
    setChanged(this);
  }

  LibrarySpecification getData()
  {
    return data;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Equality uses id and both bounds; the owning library field is not compared here.
    if(this == obj)
    {
      return true;
    }
    if(obj instanceof LibrarySpecificationConfiguration other)
    {
      return new EqualsBuilder()
              .append(getId(), other.getId())
              .append(getMinimumVersion(), other.getMinimumVersion())
              .append(getMaximumVersion(), other.getMaximumVersion()).isEquals();
    }
    return false;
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
    return getId().toString()+":version="+getVersionRange();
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
    // With no bounds at all, the text is "unspecified", not a Maven range.
    if (getMinimumVersion() == null && getMaximumVersion() == null)
    {
      return "unspecified";
    }
    return PomAdapter.getRange(data);
  }

  @Override
  public void setVersionRange(String rawVersion)
  {
    if (rawVersion == null)
    {
      // Clearing a range that is already empty neither writes nor signals a change.
      if (data.getMinimumVersion() == null && data.getMaximumVersion() == null)
      {
        return;
      }
      data.setMinimumVersion(null);
      data.setMaximumVersion(null);
    }
    else
    {
      // Because an empty range prints as "unspecified", passing that exact string when no bounds
      // exist is also a no-op.
      if (Objects.equals(getVersionRange(), rawVersion))
      {
        return;
      }
      // The raw range string is handed to the adapter, which writes it into the specification.
      new LibraryAdapter.VersionRangeAdapter(data).appendVersion(rawVersion);
    }
    setChanged(this);
  }

  @Override
  public boolean versionMatches(Version version)
  {
    // Each missing bound matches every version, so a specification with no bounds accepts any
    // version.
    if( minMatches(getMinimumVersion(), version) && maxMatches(getMaximumVersion(), version))
    {
      return true;
    }
    return false;
  }

  private static boolean minMatches(ILibraryVersionSpecificationConfiguration min, Version version)
  {
    if (min == null)
    {
      return true;
    }
    var compMin = min.getVersion().compareTo(version);
    // compareTo of bound against version: with min 1.0, version 1.0 gives 0, accepted only if
    // inclusive; version 0.9 gives a positive value and fails.
    return min.isInclusive() ? compMin <= 0 : compMin < 0;
  }

  private static boolean maxMatches(ILibraryVersionSpecificationConfiguration max, Version version)
  {
    if (max == null)
    {
      return true;
    }
    var compMax = max.getVersion().compareTo(version);
    // With max 2.0 exclusive, version 2.0 gives 0 and fails, while 1.5 gives a positive value and
    // passes.
    return max.isInclusive() ? compMax >= 0 : compMax > 0;
  }
}
