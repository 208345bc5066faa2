package ch.veltavan.ivy.location;

import ch.veltavan.api.API;
import ch.veltavan.api.PublicAPI;

import java.util.Date;

/**
 * A Location is an entity which is characterized by {@link GeoPosition}.
 * Locations store additional information like name, address and note.
 * <p>
 *
 * Specialized types of locations reference devices or vehicles.
 * </p>
 *
 * @see GeoPosition
 */
@PublicAPI
public interface ILocation
{
  /**
   * @param position of the new location
   * @return builder to configure/create a new {@link ILocation}
   */
  @PublicAPI
  public static LocationBuilder create(GeoPosition position)
  {
    // A null position is rejected before any builder exists.
    API.checkParameterNotNull(position, "position");
    return new LocationBuilder(position);
  }

  /**
   * @return position
   */
  @PublicAPI
  GeoPosition getPosition();

  /**
   * @return name of this location
   */
  @PublicAPI
  String getName();

  /**
   * @return address of this location
   */
  @PublicAPI
  String getAddress();

  /**
   * @return note of this location
   */
  @PublicAPI
  String getNote();

  /**
   * @return the type of this location
   */
  @PublicAPI
  String getType();

  /**
   * @return timestamp of this location
   */
  @PublicAPI
  Date getTimestamp();


  /**
   * Holds string constants for location types. USER_POSITION is the default type in
   * LocationBuilder.
   */
  @PublicAPI
  public static class Type
  {
    /**
     * A location identified by a user
     */
    @PublicAPI
    public static final String USER_POSITION = "UserPosition";
  }
}
