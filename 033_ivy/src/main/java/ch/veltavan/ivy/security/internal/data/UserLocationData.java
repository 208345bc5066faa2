/*
 * Holds one recorded location of a user as a child persistent object, keyed by a Long location id
 * with the owning member's String id as parent key. It carries four strings (type, note, name,
 * address), seven Number measurements and a timestamp. Each setter returns a clone with one field
 * changed and leaves this instance's field unwritten, so callers must keep the returned object.
 * equals and hashCode use the inherited state plus all twelve fields.
 */
package ch.veltavan.ivy.security.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * Invalidation is tied to UserData as parent, while the parent key itself is the member's String
 * id.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("UserData")
public final class UserLocationData extends PersistentChildObject
{
  /**
   * A free-form String; nothing here restricts its values.
   */
  private String type;

  private String note;

  private String name;

  private String address;

  /**
   * Typed as Number, so any boxed numeric kind, or null, can be held. No range check happens: a
   * latitude of 200, for example, is stored as given.
   */
  private Number latitude;

  private Number longitude;

  private Number altitude;

  private Number accuracyHorizontal;

  private Number accuracyVertical;

  private Number speed;

  private Number bearing;

  private Date locationTimestamp;

  public UserLocationData(Long userLocationId, String securityMemberId, String type, String note, String name, String address, Number latitude, Number longitude, Number altitude, Number accuracyHorizontal, Number accuracyVertical, Number speed, Number bearing, Date locationTimestamp)
  {
    // The location id is passed first as the key and the member id second as the parent key,
    // matching getUserLocationId and getSecurityMemberId.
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
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.type = type;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getNote()
  {
    return note;
  }

  public UserLocationData setNote(String note)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.note = note;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getName()
  {
    return name;
  }

  public UserLocationData setName(String name)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.name = name;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public String getAddress()
  {
    return address;
  }

  public UserLocationData setAddress(String address)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.address = address;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getLatitude()
  {
    return latitude;
  }

  public UserLocationData setLatitude(Number latitude)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      // The Number is kept as passed, so its boxed class survives: setLatitude(47) stores an
      // Integer and setLatitude(47.0) a Double, which matters in equals.
      copy.latitude = latitude;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getLongitude()
  {
    return longitude;
  }

  public UserLocationData setLongitude(Number longitude)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.longitude = longitude;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getAltitude()
  {
    return altitude;
  }

  public UserLocationData setAltitude(Number altitude)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.altitude = altitude;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getAccuracyHorizontal()
  {
    return accuracyHorizontal;
  }

  public UserLocationData setAccuracyHorizontal(Number accuracyHorizontal)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.accuracyHorizontal = accuracyHorizontal;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getAccuracyVertical()
  {
    return accuracyVertical;
  }

  public UserLocationData setAccuracyVertical(Number accuracyVertical)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.accuracyVertical = accuracyVertical;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getSpeed()
  {
    return speed;
  }

  public UserLocationData setSpeed(Number speed)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      copy.speed = speed;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Number getBearing()
  {
    return bearing;
  }

  public UserLocationData setBearing(Number bearing)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      // No normalisation is done: a bearing of 370 or -10 stays as given.
      copy.bearing = bearing;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

  public Date getLocationTimestamp()
  {
    return locationTimestamp;
  }

  public UserLocationData setLocationTimestamp(Date locationTimestamp)
  {
    try
    {
      UserLocationData copy = (UserLocationData) clone();
      // The Date is stored by reference, so mutating it later changes the timestamp this clone
      // reports.
      copy.locationTimestamp = locationTimestamp;
      return copy;
    }
    catch (Throwable ex)
    {
     throw rethrow(ex);
    }
  }

 public long getUserLocationId()
 {
  // The Long key is unboxed, so a null key throws NullPointerException.
  return (Long) getKey();
 }

 public String getSecurityMemberId()
 {
  // Casts the parent key to String; it is the member id passed second to the constructor.
  return (String) getParentKey();
 }

 @Override
 public boolean equals(Object obj)
 {
   if(this == obj)
   {
     return true;
   }
   if(obj instanceof UserLocationData)
   {
     UserLocationData other = (UserLocationData) obj;
     // The inherited state must match before the twelve fields are compared in declaration order.
     if(!(super.equals(other)))
     {
       return false;
     }
     if(!(Objects.equals(type,other.type)))
     {
     return false;
     }
     if(!(Objects.equals(note,other.note)))
     {
     return false;
     }
     if(!(Objects.equals(name,other.name)))
     {
     return false;
     }
     if(!(Objects.equals(address,other.address)))
     {
     return false;
     }
     // Number values compare with their own equals, which depends on the class. Integer 47 and
     // Long 47L are unequal, and Double 47.0 equals neither, so two locations with the same
     // figures in different boxed types differ.
     if(!(Objects.equals(latitude,other.latitude)))
     {
     return false;
     }
     if(!(Objects.equals(longitude,other.longitude)))
     {
     return false;
     }
     if(!(Objects.equals(altitude,other.altitude)))
     {
     return false;
     }
     if(!(Objects.equals(accuracyHorizontal,other.accuracyHorizontal)))
     {
     return false;
     }
     if(!(Objects.equals(accuracyVertical,other.accuracyVertical)))
     {
     return false;
     }
     if(!(Objects.equals(speed,other.speed)))
     {
     return false;
     }
     if(!(Objects.equals(bearing,other.bearing)))
     {
     return false;
     }
     // Date.equals compares the millisecond instants.
     if(!(Objects.equals(locationTimestamp,other.locationTimestamp)))
     {
     return false;
     }
     return true;
   }
   return false;
 }

 @Override
 public int hashCode()
 {
   // Folds the inherited hash and all twelve fields, the same set that equals checks.
   return Objects.hash(super.hashCode(), type, note, name, address, latitude, longitude, altitude, accuracyHorizontal, accuracyVertical, speed, bearing, locationTimestamp);
 }

 /**
  * Rethrows the given throwable unchanged, without having to declare it.
  */
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
 {
   // The erased cast lets any throwable, checked ones included, leave the setters unwrapped
   // without a throws clause.
   throw (T) thrown;
 }
}
