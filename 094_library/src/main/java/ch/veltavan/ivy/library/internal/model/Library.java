package ch.veltavan.ivy.library.internal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A library (a project as a maven artifact): its groupId, id, version, name, description,
 * provider and the libraries it requires.
 */
public class Library
{
  private String groupId;
  private String id;
  private String version;
  private String name;
  private String description;
  private String provider;
  private List<LibrarySpecification> requiredLibraries;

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

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String value)
  {
    this.version = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String value)
  {
    this.description = value;
  }

  public String getProvider()
  {
    return provider;
  }

  public void setProvider(String value)
  {
    this.provider = value;
  }

  /**
   * The live list, created on first access, so callers add to it directly.
   */
  public List<LibrarySpecification> getRequiredLibraries()
  {
    if (requiredLibraries == null)
    {
      requiredLibraries = new ArrayList<>();
    }
    return requiredLibraries;
  }
}
