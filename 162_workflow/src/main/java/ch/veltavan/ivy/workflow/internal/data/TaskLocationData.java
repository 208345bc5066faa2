/*
 * Holds a location recorded for a parent record: descriptive text (type, note, name, address),
 * measured values (coordinates, altitude, accuracies, speed, bearing) and a timestamp, with its
 * own key and the parent key in the inherited base. Every field may be null, since all are
 * reference types. Each of the twelve setters clones this instance, assigns one field on the clone
 * and returns it, so chained changes produce copy after copy. Equality and hashing cover the
 * inherited state and all twelve fields.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

/**
 * Entity class; setters return a modified copy and leave this instance unchanged.
 */
@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskLocationData extends PersistentChildObject {

  private String type;
  private String note;
  private String name;
  private String address;
  /**
   * Number accepts any numeric box, such as Double, Integer or BigDecimal; the class keeps
   * whichever subtype it is given, never converts it and checks no range, so a latitude of 200 is
   * stored as given.
   */
  private Number latitude;
  private Number longitude;
  private Number altitude;
  private Number accuracyHorizontal;
  private Number accuracyVertical;
  private Number speed;
  private Number bearing;
  /**
   * The Date passed in is stored as the same object, and getLocationTimestamp returns that object.
   */
  private Date locationTimestamp;

  /**
   * All fourteen arguments are positional, and the seven Number parameters after address share one
   * type, so the compiler cannot catch swapped values such as a longitude passed as latitude. Only
   * taskLocationId may be null among the keys.
   */
  public TaskLocationData(Long taskLocationId, long taskId, String type, String note, String name, String address,
          Number latitude, Number longitude, Number altitude, Number accuracyHorizontal,
          Number accuracyVertical, Number speed, Number bearing, Date locationTimestamp) {
    super(taskLocationId, taskId);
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

  public String getType() {
    return type;
  }

  public TaskLocationData setType(String type) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.type = type;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getNote() {
    return note;
  }

  public TaskLocationData setNote(String note) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.note = note;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getName() {
    return name;
  }

  public TaskLocationData setName(String name) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.name = name;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public String getAddress() {
    return address;
  }

  public TaskLocationData setAddress(String address) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.address = address;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getLatitude() {
    return latitude;
  }

  public TaskLocationData setLatitude(Number latitude) {
    try {
      // Chaining setLatitude(a).setLongitude(b) clones twice; the intermediate copy holds the new
      // latitude with the old longitude.
      TaskLocationData data = (TaskLocationData) this.clone();
      data.latitude = latitude;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getLongitude() {
    return longitude;
  }

  public TaskLocationData setLongitude(Number longitude) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.longitude = longitude;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getAltitude() {
    return altitude;
  }

  public TaskLocationData setAltitude(Number altitude) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.altitude = altitude;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getAccuracyHorizontal() {
    return accuracyHorizontal;
  }

  public TaskLocationData setAccuracyHorizontal(Number accuracyHorizontal) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.accuracyHorizontal = accuracyHorizontal;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getAccuracyVertical() {
    return accuracyVertical;
  }

  public TaskLocationData setAccuracyVertical(Number accuracyVertical) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.accuracyVertical = accuracyVertical;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getSpeed() {
    return speed;
  }

  public TaskLocationData setSpeed(Number speed) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.speed = speed;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Number getBearing() {
    return bearing;
  }

  public TaskLocationData setBearing(Number bearing) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.bearing = bearing;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public Date getLocationTimestamp() {
    return locationTimestamp;
  }

  public TaskLocationData setLocationTimestamp(Date locationTimestamp) {
    try {
      TaskLocationData data = (TaskLocationData) this.clone();
      data.locationTimestamp = locationTimestamp;
      return data;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public long getTaskLocationId() {
    // Throws NullPointerException on unboxing when the instance was built with a null
    // taskLocationId.
    return (Long) this.getKey();
  }

  public long getTaskId() {
    return (Long) this.getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskLocationData) {
      TaskLocationData other = (TaskLocationData) obj;
      // Number fields compare with the runtime class's equals, so Integer 5 and Long 5 differ,
      // Double 1.0 and Integer 1 differ, and BigDecimal 1.0 and 1.00 differ by scale; two values
      // must share subtype and representation to match.
      return super.equals(other)
              && Objects.equals(this.type, other.type)
              && Objects.equals(this.note, other.note)
              && Objects.equals(this.name, other.name)
              && Objects.equals(this.address, other.address)
              && Objects.equals(this.latitude, other.latitude)
              && Objects.equals(this.longitude, other.longitude)
              && Objects.equals(this.altitude, other.altitude)
              && Objects.equals(this.accuracyHorizontal, other.accuracyHorizontal)
              && Objects.equals(this.accuracyVertical, other.accuracyVertical)
              && Objects.equals(this.speed, other.speed)
              && Objects.equals(this.bearing, other.bearing)
              && Objects.equals(this.locationTimestamp, other.locationTimestamp);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Objects.hash puts all thirteen values in one array and combines them as 31 times the running
    // result plus each hash, starting from 1, with null fields contributing 0. Integer 5 and Long
    // 5 both hash to 5, so they give the same hash here while equals still tells them apart, which
    // the hash contract allows.
    return Objects.hash(super.hashCode(),
            this.type,
            this.note,
            this.name,
            this.address,
            this.latitude,
            this.longitude,
            this.altitude,
            this.accuracyHorizontal,
            this.accuracyVertical,
            this.speed,
            this.bearing,
            this.locationTimestamp);
  }

  /** Rethrows the given throwable without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call, so no throws clause is demanded; the cast is
    // erased and the throwable leaves exactly as it was caught.
    throw (T) thrown;
  }
}
