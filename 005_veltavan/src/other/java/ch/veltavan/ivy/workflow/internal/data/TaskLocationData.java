/*
 * Stores one location reading for a task: descriptive text (type, note, name, address),
 * coordinates and movement values as Number, and the time of the reading. It is a child record
 * keyed to a task id, with cache annotations naming TaskData as the parent. All twelve data fields
 * are set once through the constructor. After that they change only through setters that return a
 * modified clone(), leaving the receiver untouched. equals and hashCode cover every one of those
 * fields plus the base state.
 */
package ch.veltavan.ivy.workflow.internal.data;

import ch.veltavan.ivy.persistence.base.PersistentChildObject;
import ch.veltavan.ivy.persistence.cache.Cache;
import ch.veltavan.ivy.persistence.cache.advisor.CacheAllRemoveUnusedAdvisor;
import ch.veltavan.ivy.persistence.cache.trigger.OnDeleteParentInvalidateThisCache;

import java.util.Date;
import java.util.Objects;

@Cache(CacheAllRemoveUnusedAdvisor.class)
@OnDeleteParentInvalidateThisCache("TaskData")
public final class TaskLocationData extends PersistentChildObject {

  private String type;
  private String note;
  private String name;
  private String address;
  /**
   * Number fields accept any numeric subclass and null. Their runtime class matters in equals, as
   * noted there.
   */
  private Number latitude;
  private Number longitude;
  private Number altitude;
  private Number accuracyHorizontal;
  private Number accuracyVertical;
  private Number speed;
  private Number bearing;
  /**
   * The constructor and setLocationTimestamp store the caller's Date instance itself. Because Date
   * is mutable, later changes to that instance also change what getLocationTimestamp, equals and
   * hashCode see.
   */
  private Date locationTimestamp;

  /**
   * Parameter order matters because neighbouring parameters share a type: four Strings, then seven
   * Numbers. Swapping, say, latitude and longitude still compiles without error.
   */
  public TaskLocationData(
      Long taskLocationId,
      long taskId,
      String type,
      String note,
      String name,
      String address,
      Number latitude,
      Number longitude,
      Number altitude,
      Number accuracyHorizontal,
      Number accuracyVertical,
      Number speed,
      Number bearing,
      Date locationTimestamp) {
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
    var data = (TaskLocationData) clone();
    data.type = type;
    return data;
  }

  public String getNote() {
    return note;
  }

  public TaskLocationData setNote(String note) {
    var data = (TaskLocationData) clone();
    data.note = note;
    return data;
  }

  public String getName() {
    return name;
  }

  public TaskLocationData setName(String name) {
    var data = (TaskLocationData) clone();
    data.name = name;
    return data;
  }

  public String getAddress() {
    return address;
  }

  public TaskLocationData setAddress(String address) {
    var data = (TaskLocationData) clone();
    data.address = address;
    return data;
  }

  public Number getLatitude() {
    return latitude;
  }

  /**
   * Returns a new object. A call whose result is discarded leaves this object with its old
   * latitude.
   */
  public TaskLocationData setLatitude(Number latitude) {
    var data = (TaskLocationData) clone();
    data.latitude = latitude;
    return data;
  }

  public Number getLongitude() {
    return longitude;
  }

  public TaskLocationData setLongitude(Number longitude) {
    var data = (TaskLocationData) clone();
    data.longitude = longitude;
    return data;
  }

  public Number getAltitude() {
    return altitude;
  }

  public TaskLocationData setAltitude(Number altitude) {
    var data = (TaskLocationData) clone();
    data.altitude = altitude;
    return data;
  }

  public Number getAccuracyHorizontal() {
    return accuracyHorizontal;
  }

  public TaskLocationData setAccuracyHorizontal(Number accuracyHorizontal) {
    var data = (TaskLocationData) clone();
    data.accuracyHorizontal = accuracyHorizontal;
    return data;
  }

  public Number getAccuracyVertical() {
    return accuracyVertical;
  }

  public TaskLocationData setAccuracyVertical(Number accuracyVertical) {
    var data = (TaskLocationData) clone();
    data.accuracyVertical = accuracyVertical;
    return data;
  }

  public Number getSpeed() {
    return speed;
  }

  public TaskLocationData setSpeed(Number speed) {
    var data = (TaskLocationData) clone();
    data.speed = speed;
    return data;
  }

  public Number getBearing() {
    return bearing;
  }

  public TaskLocationData setBearing(Number bearing) {
    var data = (TaskLocationData) clone();
    data.bearing = bearing;
    return data;
  }

  public Date getLocationTimestamp() {
    return locationTimestamp;
  }

  public TaskLocationData setLocationTimestamp(Date locationTimestamp) {
    var data = (TaskLocationData) clone();
    data.locationTimestamp = locationTimestamp;
    return data;
  }

  public long getTaskLocationId() {
    return (Long) getKey();
  }

  public long getTaskId() {
    // The parent key is unboxed to long, so a null or non-Long parent key throws on the cast or
    // the unboxing.
    return (Long) getParentKey();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof TaskLocationData) {
      TaskLocationData other = (TaskLocationData) obj;
      // Numbers compare through their runtime class's equals. Integer 47 and Long 47 are unequal,
      // as are Double 1.0 and a BigDecimal of 1.0, so two readings built from differently typed
      // values do not match.
      return super.equals(other)
          && Objects.equals(type, other.type)
          && Objects.equals(note, other.note)
          && Objects.equals(name, other.name)
          && Objects.equals(address, other.address)
          && Objects.equals(latitude, other.latitude)
          && Objects.equals(longitude, other.longitude)
          && Objects.equals(altitude, other.altitude)
          && Objects.equals(accuracyHorizontal, other.accuracyHorizontal)
          && Objects.equals(accuracyVertical, other.accuracyVertical)
          && Objects.equals(speed, other.speed)
          && Objects.equals(bearing, other.bearing)
          && Objects.equals(locationTimestamp, other.locationTimestamp);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Objects.hash folds the base hash and the twelve fields in this order with factor 31. It must
    // list the same fields as equals so that equal objects keep equal hashes.
    return Objects.hash(
        super.hashCode(),
        type,
        note,
        name,
        address,
        latitude,
        longitude,
        altitude,
        accuracyHorizontal,
        accuracyVertical,
        speed,
        bearing,
        locationTimestamp);
  }

}
