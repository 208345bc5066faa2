package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import java.util.Date;

/**
 * Builder to configure the attributes of a {@link ILocation}.
 * <p>
 *
 * The {@link GeoPosition} is the only necessary attribute to define an
 * {@link ILocation}.
 * </p>
 *
 * @see ILocation#create(GeoPosition)
 * @see ILocationService#add(LocationBuilder)
 */
@PublicAPI
public class LocationBuilder
{
  private final GeoPosition position;
  private String name = "";
  private String address = "";
  private String note = "";
  /**
   * Without withType, the type is USER_POSITION. Name, address and note default to empty strings.
   */
  private String type = ILocation.Type.USER_POSITION;
  /**
   * Set once when the builder is created, not at toLocation or add. Every location from this
   * builder returns this same Date object.
   */
  private final Date timestamp = new Date();

  /**
   * Creates a new builder which can be used to configure a new location and
   * call {@link #toLocation()} to produce a new {@link ILocation}.
   *
   * @param position of the new location
   *
   * @see ILocationService#add(LocationBuilder)
   */
  LocationBuilder(GeoPosition position)
  {
    API.checkParameterNotNull(position, "position");
    this.position = position;
  }

  /**
   * Sets the name for this location
   *
   * @param name readable name of the location
   * @return builder of this location
   */
  @PublicAPI
  public LocationBuilder withName(String name)
  {
    // No null check here, so null is stored as given. The same holds for address, note and type.
    this.name = name;
    return this;
  }

  /**
   * Set the address for this location
   *
   * @param address
   * @return builder of this location
   */
  @PublicAPI
  public LocationBuilder withAddress(String address)
  {
    this.address = address;
    return this;
  }

  /**
   * Sets the note of this location. A note may contain any text data associated to this location. <br>
   * But there is no guarantee that the note gets indexed by {@link ILocationService locations service}.
   *
   * @param note
   * @return builder of this location
   */
  @PublicAPI
  public LocationBuilder withNote(String note)
  {
    this.note = note;
    return this;
  }

  /**
   * Sets the type of this location. When a location represents a user position, it is
   * recommended to use {@link ILocation.Type#USER_POSITION}. Else it is recommended to use the fully
   * qualified name of the class describing the entity represented by this location. <br/>
   * For example location of a "vehicle" => "com.mycompany.Vehicle" <br/>
   * For example location of a user => {@link ILocation.Type#USER_POSITION}.
   *
   * @param type
   * @return builder of this location
   */
  @PublicAPI
  public LocationBuilder withType(String type)
  {
    this.type = type;
    return this;
  }

  /**
   * Create a new {@link ILocation}
   *
   * @return new {@link ILocation}
   */
  public ILocation toLocation()
  {
    // Each call returns a new view on this builder's fields. Later with* calls change what earlier
    // results return.
    return new Location();
  }

  /**
   * Inner class: every getter reads the builder's current field value instead of a copy.
   */
  private class Location implements ILocation
  {
    @Override
    public String getType()
    {
      return type;
    }

    @Override
    public String getNote()
    {
      return note;
    }

    @Override
    public String getName()
    {
      return name;
    }

    @Override
    public String getAddress()
    {
      return address;
    }

    @Override
    public GeoPosition getPosition()
    {
      return position;
    }

    @Override
    public Date getTimestamp()
    {
      return timestamp;
    }
  }
}
