/*
 * Holds the persisted record of an application, keyed by the application id. It stores the name,
 * version, state, release state, release time and the id of the application's security system. As
 * in ProjectData, each setter returns a changed clone and leaves the receiver untouched. The
 * security system id is also exposed as the only secondary key. equals and hashCode cover the
 * superclass part plus all six fields.
 */
package ch.veltavan.ivy.application.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllAdvisor;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Uses the same cache advisor as ProjectData, and ProjectData's delete trigger refers to this type
 * by its simple name.
 */
@Cache(CacheAllAdvisor.class)
public final class ApplicationData extends PersistentObject
{
  private String name;
  private int version;
  private int state;
  private int releaseState;
  private Date releaseTimestamp;
  private long securitySystemId;
  
  public ApplicationData(Long applicationId, String name, int version, int state, int releaseState, Date releaseTimestamp, long securitySystemId)
  {
    super(applicationId);
    this.name = name;
    this.version = version;
    this.state = state;
    this.releaseState = releaseState;
    this.releaseTimestamp = releaseTimestamp;
    this.securitySystemId = securitySystemId;
  }
  
  public String getName()
  {
    return name;
  }

  public ApplicationData setName(String name)
  {
    var data = (ApplicationData)clone();
    data.name = name;
    return data;
  }

  public int getVersion()
  {
    return version;
  }

  /**
   * Example: d.setVersion(3) returns a copy with version 3, while d.getVersion() keeps its earlier
   * value.
   */
  public ApplicationData setVersion(int version)
  {
    var data = (ApplicationData)clone();
    data.version = version;
    return data;
  }

  public int getState()
  {
    return state;
  }

  public ApplicationData setState(int state)
  {
    var data = (ApplicationData)clone();
    data.state = state;
    return data;
  }

  public int getReleaseState()
  {
    return releaseState;
  }

  public ApplicationData setReleaseState(int releaseState)
  {
    var data = (ApplicationData)clone();
    data.releaseState = releaseState;
    return data;
  }

  public Date getReleaseTimestamp()
  {
    return releaseTimestamp;
  }

  public ApplicationData setReleaseTimestamp(Date releaseTimestamp)
  {
    var data = (ApplicationData)clone();
    data.releaseTimestamp = releaseTimestamp;
    return data;
  }

  public long getSecuritySystemId()
  {
    return securitySystemId;
  }

  /**
   * The security system id is also the secondary key, so the returned copy reports a different
   * secondary key from this instance, which keeps the old one.
   */
  public ApplicationData setSecuritySystemId(long securitySystemId)
  {
    var data = (ApplicationData)clone();
    data.securitySystemId = securitySystemId;
    return data;
  }

  public long getApplicationId()
  {
    return (long) getKey();
  }
  
  /**
   * A one-element list holding the security system id boxed as a Long; for example, id 7 gives
   * [7]. List.of makes the list unmodifiable.
   */
  @Override
  public List<Object> getSecondaryKeys()
  {
    return List.of(securitySystemId);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj instanceof ApplicationData other)
    {
      // Objects.equals boxes the int and long fields before comparing them, so for those fields it
      // acts like ==. The timestamp is compared with Date.equals, and a null timestamp is equal
      // only to another null.
      if (super.equals(other) &&
          Objects.equals(name, other.name) &&
          Objects.equals(version, other.version) &&
          Objects.equals(state, other.state) &&
          Objects.equals(releaseState, other.releaseState) &&
          Objects.equals(releaseTimestamp, other.releaseTimestamp) &&
          Objects.equals(securitySystemId, other.securitySystemId))
        return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // The hash takes the same seven values that equals compares, so equal objects always hash
    // alike.
    return Objects.hash(super.hashCode(), name, version, state, releaseState, releaseTimestamp, securitySystemId);
  }
}
