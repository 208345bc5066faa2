package ch.veltavan.ivy.location;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.location.impl.LocationBuilderImpl;

import java.util.Date;

/**
 * A location has a geographic position and optionally attributes like name or address.
 */
@PublicAPI
public interface ILocation
{
  /**
   * Create a new location builder to instantiate a new location
   * @param position to work at
   * @return the location builder
   */
  @PublicAPI
  public static LocationBuilder create(GeoPosition position)
  {
    // The builder starts from the given position. Name, address, note and type are set through its
    // with methods before toLocation is called.
    return LocationBuilderImpl.create(position);
  }
 
  /**
   * The position of this location
   */
  @PublicAPI
  public GeoPosition getPosition();
  
  /**
   * The human readable name of this location
   */
  @PublicAPI
  public String getName();
  
  /**
   * The address of this location
   */
  @PublicAPI
  public String getAddress();
  
  /**
   * The optional note of this location
   */
  @PublicAPI
  public String getNote();
  
  /**
   * The type of this location.
   * Builtin types are {@link Type} but you can also use custom types.
   */
  @PublicAPI
  public String getType();
  
  /**
   * The timestamp of this location.
   */
  @PublicAPI
  public Date getTimestamp();
    
  /**
   * All builtin types for locations object.
   */
  @PublicAPI
  public static class Type
  {
    /**
     * Stored as a plain type string. Queries match it by equality, or by a LIKE match when the
     * filter value contains %.
     */
    @PublicAPI
    public static final String USER_POSITION = "UserPosition";
  }
}
