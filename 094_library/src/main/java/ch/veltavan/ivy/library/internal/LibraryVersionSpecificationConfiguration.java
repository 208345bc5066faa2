/*
 * Wraps one stored version specification of a library configuration, so that the version is read
 * and changed through Version objects and the changes are reported back to the owning
 * LibraryConfiguration. A version that contains the project-version placeholder is shown expanded
 * to the library's own version but is stored with the placeholder. Equality and hashing use the
 * raw stored version and the inclusive flag; the owning library plays no part in them.
 */
package ch.veltavan.ivy.library.internal;

import ch.veltavan.ivy.library.ILibraryVersionSpecificationConfiguration;
import ch.veltavan.ivy.library.Version;
import ch.veltavan.ivy.library.internal.model.LibraryVersionSpecification;
import ch.veltavan.ivy.library.internal.model.ModelVersionAdapter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class LibraryVersionSpecificationConfiguration implements ILibraryVersionSpecificationConfiguration
{
  /**
   * Placeholder text that a stored version may hold in place of the owning library's version.
   */
  public interface Property
  {
    String PROJECT_VERSION = "${project.version}";
  }
  
  /**
   * Underlying model object that all getters read and all setters write straight through to.
   */
  public final LibraryVersionSpecification data;
  /**
   * Owning library, which supplies the value for the placeholder and is told about each change.
   */
  private final LibraryConfiguration library;

  public LibraryVersionSpecificationConfiguration(LibraryConfiguration library, LibraryVersionSpecification spec)
  {
    data = spec;
    this.library = library;
  }

  @Override
  public Version getRawVersion()
  {
    return ModelVersionAdapter.adapt(data);
  }

  @Override
  public Version getVersion()
  {
    var adapted = getRawVersion();
    if (adapted.contains(Property.PROJECT_VERSION))
    {
      // Example: a stored version that holds the placeholder, in a library whose raw version is
      // 2.1.0, is returned with 2.1.0 in the placeholder's place.
      return adapted.expand(Property.PROJECT_VERSION, library.getVersion().getRaw());
    }
    return adapted;
  }

  @Override
  public boolean isInclusive()
  {
    return data.isInclusive();
  }

  @Override
  public void setInclusive(boolean newIncl)
  {
    data.setInclusive(newIncl);
    // The library is notified even when the flag keeps its old value, unlike setVersion, which
    // returns early when nothing changed.
    this.library.setChanged(this);
  }

  @Override
  public void setVersion(Version version)
  {
    var current = ModelVersionAdapter.adapt(data);
    // Expand is called with its arguments in the reverse order from getVersion, so that a stored
    // specification that used the placeholder keeps using it after the caller sets the expanded
    // value.
    if (current.contains(Property.PROJECT_VERSION))
    {
      version = version.expand(this.library.getVersion().getRaw(), Property.PROJECT_VERSION);
    }
    // The comparison is made against the raw stored form, so setting back the value that
    // getVersion returned does not rewrite the data or mark the library as changed.
    if (current.equals(version))
    {
      return;
    }
    this.data.setVersion(version.getRaw());
    this.library.setChanged(this);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj instanceof LibraryVersionSpecificationConfiguration other)
    {
      // Both sides compare raw versions, so two specifications that expand to the same text
      // through different libraries count as equal only if their stored text is also equal.
      return new EqualsBuilder().append(this.getRawVersion(), other.getRawVersion())
              .append(this.isInclusive(), other.isInclusive()).isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.getRawVersion()).append(this.isInclusive()).toHashCode();
  }

  @Override
  public String toString()
  {
    return "Library Version Specification Configuration [version=" + getRawVersion() + " inclusive="
            + isInclusive() + "]";
  }

}
