/*
 * Holds one stored location entry that belongs to a parent security member, with descriptive text,
 * coordinates, accuracy, motion values and a timestamp. The constructor passes the entry id and
 * the member id to the superclass as key and parent key, and the two id getters read them back
 * through the superclass with casts. Each setter works copy-on-write: it clones the object,
 * changes the field on the copy and returns the copy, so the receiver keeps its old value. equals
 * and hashCode cover the superclass state plus all twelve fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@OnDeleteParentInvalidateThisCache("UserData")
@Cache(CacheAllRemoveUnusedAdvisor.class)
public final class UserLocationData extends PersistentChildObject
{
  private String type;
  private String note;
  private String name;
  private String address;
  /**
   * All numeric values are kept as Number, so any subtype is accepted; equals compares them with
   * Objects.equals, so Integer 5 and Long 5 count as different and make two otherwise equal
   * entries unequal.
   */
  private Number latitude;
  private Number longitude;
  private Number altitude;
  private Number accuracyHorizontal;
  private Number accuracyVertical;
  private Number speed;
  private Number bearing;
  private Date locationTimestamp;

  /**
   * userLocationId becomes the superclass key and securityMemberId the parent key;
   * getUserLocationId and getSecurityMemberId later cast them back to long and String.
   */
  public UserLocationData(Long userLocationId, String securityMemberId, String type, String note,
          String name, String address,
          Number latitude, Number longitude, Number altitude, Number accuracyHorizontal,
          Number accuracyVertical, Number speed, Number bearing, Date locationTimestamp)
  {
    super(userLocationId, securityMemberId);
    this.type = type;
    this.note = note;
    this.name = name;
    this.address = address;
    this.latitude = latitude;
    this.longitude = longitude;
    this.altitude = altitude;
    this.accuracyHorizontal = accuracyHorizontal;
    this.accuracyVertical = accuracyVertical;
    this.speed = speed;
    this.bearing = bearing;
    this.locationTimestamp = locationTimestamp;
  }

  public String getType()
  {
    return type;
  }

  public UserLocationData setType(String type)
  {
    // The change lands only on the clone, so a caller that writes data.setType("x") without
    // keeping the result has changed nothing; every setter below follows this pattern.
    UserLocationData clone = (UserLocationData) this.clone();
    clone.type = type;
    return clone;
  }

  public String getNote()
  {
    return note;
  }

  public UserLocationData setNote(String note)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.note = note;
    return clone;
  }

  public String getName()
  {
    return name;
  }

  public UserLocationData setName(String name)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.name = name;
    return clone;
  }

  public String getAddress()
  {
    return address;
  }

  public UserLocationData setAddress(String address)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.address = address;
    return clone;
  }

  public Number getLatitude()
  {
    return latitude;
  }

  /**
   * The clone keeps every other field, so a chain such as setLatitude(a).setLongitude(b) clones
   * twice and returns a copy holding both values.
   */
  public UserLocationData setLatitude(Number latitude)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.latitude = latitude;
    return clone;
  }

  public Number getLongitude()
  {
    return longitude;
  }

  public UserLocationData setLongitude(Number longitude)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.longitude = longitude;
    return clone;
  }

  public Number getAltitude()
  {
    return altitude;
  }

  public UserLocationData setAltitude(Number altitude)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.altitude = altitude;
    return clone;
  }

  public Number getAccuracyHorizontal()
  {
    return accuracyHorizontal;
  }

  public UserLocationData setAccuracyHorizontal(Number accuracyHorizontal)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.accuracyHorizontal = accuracyHorizontal;
    return clone;
  }

  public Number getAccuracyVertical()
  {
    return accuracyVertical;
  }

  public UserLocationData setAccuracyVertical(Number accuracyVertical)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.accuracyVertical = accuracyVertical;
    return clone;
  }

  public Number getSpeed()
  {
    return speed;
  }

  public UserLocationData setSpeed(Number speed)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.speed = speed;
    return clone;
  }

  public Number getBearing()
  {
    return bearing;
  }

  public UserLocationData setBearing(Number bearing)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.bearing = bearing;
    return clone;
  }

  public Date getLocationTimestamp()
  {
    return locationTimestamp;
  }

  /**
   * The Date reference passed in is stored on the copy as given, with no defensive copy.
   */
  public UserLocationData setLocationTimestamp(Date locationTimestamp)
  {
    UserLocationData clone = (UserLocationData) this.clone();
    clone.locationTimestamp = locationTimestamp;
    return clone;
  }

  /**
   * Casting the Object key to long unboxes it: a null key throws NullPointerException and a key
   * that is not a Long throws ClassCastException.
   */
  public long getUserLocationId()
  {
    return (long) getKey();
  }

  /**
   * The parent key is cast to String, so a parent key of any other type throws ClassCastException
   * here.
   */
  public String getSecurityMemberId()
  {
    return (String) getParentKey();
  }

  /**
   * Checks identity first, then the type, then the superclass state, then each field with
   * null-tolerant Objects.equals, and stops at the first difference. Because the class is final,
   * the instanceof test keeps the relation symmetric.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof UserLocationData))
    {
      return false;
    }
    UserLocationData other = (UserLocationData) obj;
    if (!super.equals(other))
    {
      return false;
    }
    if (!Objects.equals(this.type, other.type))
    {
      return false;
    }
    if (!Objects.equals(this.note, other.note))
    {
      return false;
    }
    if (!Objects.equals(this.name, other.name))
    {
      return false;
    }
    if (!Objects.equals(this.address, other.address))
    {
      return false;
    }
    if (!Objects.equals(this.latitude, other.latitude))
    {
      return false;
    }
    if (!Objects.equals(this.longitude, other.longitude))
    {
      return false;
    }
    if (!Objects.equals(this.altitude, other.altitude))
    {
      return false;
    }
    if (!Objects.equals(this.accuracyHorizontal, other.accuracyHorizontal))
    {
      return false;
    }
    if (!Objects.equals(this.accuracyVertical, other.accuracyVertical))
    {
      return false;
    }
    if (!Objects.equals(this.speed, other.speed))
    {
      return false;
    }
    if (!Objects.equals(this.bearing, other.bearing))
    {
      return false;
    }
    if (!Objects.equals(this.locationTimestamp, other.locationTimestamp))
    {
      return false;
    }
    return true;
  }

  /**
   * Hashes the superclass hash together with exactly the fields equals compares, so two equal
   * entries always get the same hash code.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(super.hashCode(), this.type, this.note, this.name, this.address,
            this.latitude, this.longitude, this.altitude, this.accuracyHorizontal,
            this.accuracyVertical, this.speed, this.bearing, this.locationTimestamp);
  }
}
