/*
 * Holds a library's group id, id and an optional version range kept as separate minimum and
 * maximum bounds, each possibly null; both null means no version constraint.
 */
package ch.veltavan.ivy.library.internal.model;

public class LibrarySpecification
{
  private LibraryVersionSpecification minimumVersion;
  private LibraryVersionSpecification maximumVersion;
  private String groupId;
  private String id;

  /**
   * Stores the same instance as both bounds, so a change made through either getter shows in both,
   * and an inclusive value forms a fixed version.
   */
  public void setVersion(LibraryVersionSpecification version)
  {
    setMinimumVersion(version);
    setMaximumVersion(version);
  }

  public LibraryVersionSpecification getMinimumVersion()
  {
    return minimumVersion;
  }

  public void setMinimumVersion(LibraryVersionSpecification value)
  {
    this.minimumVersion = value;
  }

  public LibraryVersionSpecification getMaximumVersion()
  {
    return maximumVersion;
  }

  public void setMaximumVersion(LibraryVersionSpecification value)
  {
    this.maximumVersion = value;
  }

  public String getGroupId()
  {
    return groupId;
  }

  public void setGroupId(String value)
  {
    this.groupId = value;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String value)
  {
    this.id = value;
  }
}
