/*
 * Collects a required position plus an optional name, address, note and type, then hands out an
 * ILocation view of them. The view is an inner class that reads the builder's fields on each call.
 * So with* calls made after toLocation still change what that location, and any other location
 * from the same builder, returns.
 */
package ch.veltavan.ivy.location.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.LocationBuilder;

import java.util.Date;

public class LocationBuilderImpl implements LocationBuilder
{
  private final GeoPosition position;
  private String name = "";
  private String address = "";
  private String note = "";
  /**
   * Default type when withType is not called; the other text fields default to empty strings.
   */
  private String type = "UserPosition";
  /**
   * Captured when the builder is created rather than when toLocation runs, and shared by every
   * location it produces.
   */
  private final Date timestamp = new Date();
  
  private LocationBuilderImpl(GeoPosition position)
  {
    API.checkParameterNotNull(position, "position");
    this.position = position;
  }

  public static LocationBuilder create(GeoPosition position)
  {
    API.checkParameterNotNull(position, "position");
    return new LocationBuilderImpl(position);
  }

  @Override
  public LocationBuilderImpl withName(String name)
  {
    this.name = name;
    return this;
  }

  @Override
  public LocationBuilderImpl withAddress(String address)
  {
    this.address = address;
    return this;
  }

  @Override
  public LocationBuilderImpl withNote(String note)
  {
    this.note = note;
    return this;
  }

  @Override
  public LocationBuilderImpl withType(String type)
  {
    this.type = type;
    return this;
  }

  @Override
  public ILocation toLocation()
  {
    return new LocationImpl();
  }
  
  private class LocationImpl implements ILocation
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
