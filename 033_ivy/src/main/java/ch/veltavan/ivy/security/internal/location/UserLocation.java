/*
 * Read-only view of a persisted user location: it wraps a UserLocationData record behind ILocation
 * and reads each value from the current data on every call. Instances are built only through the
 * provider returned by factory, which ties them to the security manager's persistency service.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.UserLocationData;

import java.util.Date;

public class UserLocation extends PersistentClientObjectWithLongKey<UserLocationData> implements ILocation 
{
  public static IPersistentClientObjectProvider<UserLocationData, UserLocation> factory(SecurityManager securityManager)
  {
    // Each handle the persistence layer supplies becomes a new wrapper around that record.
    return handle -> new UserLocation(securityManager, handle);
  }

  private UserLocation(SecurityManager securityManager, IPersistentObjectHandle<UserLocationData> handle)
  {
    super(securityManager.getPersistencyService(), UserLocationData.class, handle);
  }

  @Override
  public GeoPosition getPosition() 
  {
    UserLocationData data = getData();
    // Latitude and longitude are read as degrees and altitude as meters, the units
    // UserLocationService uses when it writes them.
    return GeoPosition.inDegreesAndMeters(
            data.getLatitude().doubleValue(), 
            data.getLongitude().doubleValue(), 
            data.getAltitude().doubleValue());
  }

  @Override
  public String getName()
  {
    return getData().getName();
  }

  @Override
  public String getAddress()
  {
    return getData().getAddress();
  }

  @Override
  public String getNote()
  {
    return getData().getNote();
  }

  @Override
  public String getType()
  {
    return getData().getType();
  }

  @Override
  public Date getTimestamp() {
    return getData().getLocationTimestamp();
  }
  
 
}
