/*
 * Holds the persisted record of a project that belongs to an application, with the project id as
 * the entity key and the application id as the parent key. Setters never change the instance they
 * are called on. Each one clones the object, changes the copy and returns it, so callers must keep
 * the returned object. The cache trigger names ApplicationData, the parent type defined in this
 * package.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllAdvisor.class)
@OnDeleteParentInvalidateThisCache("ApplicationData")
public final class ProjectData extends PersistentChildObject
{
  private String name;
  private String projectDirectory;
  private Date changed;

  public ProjectData(Long projectId, long applicationId, String name, String projectDirectory, Date changed)
  {
    super(projectId, applicationId);
    this.name = name;
    this.projectDirectory = projectDirectory;
    this.changed = changed;
  }
  
  public String getName()
  {
    return name;
  }

  /**
   * Example: calling a.setName("b") returns a copy named "b", while a.getName() still gives the
   * old name.
   */
  public ProjectData setName(String name)
  {
    var data = (ProjectData)clone();
    data.name = name;
    return data;
  }

  public String getProjectDirectory()
  {
    return projectDirectory;
  }

  public ProjectData setProjectDirectory(String projectDirectory)
  {
    var data = (ProjectData)clone();
    data.projectDirectory = projectDirectory;
    return data;
  }

  public Date getChanged()
  {
    return changed;
  }

  public ProjectData setChanged(Date changed)
  {
    var data = (ProjectData)clone();
    data.changed = changed;
    return data;
  }

  public long getProjectId()
  {
    return (long) getKey();
  }

  public long getApplicationId()
  {
    // The parent key passed to the constructor as applicationId is read back here as a long.
    return (long) getParentKey();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj instanceof ProjectData other)
    {
      // Equal only when the superclass comparison and all three fields match. hashCode mixes the
      // same values, which keeps the two methods consistent.
      if (super.equals(other) && 
          Objects.equals(name, other.name) &&
          Objects.equals(projectDirectory, other.projectDirectory) &&
          Objects.equals(changed, other.changed))
        return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), name, projectDirectory, changed);
  }

}
