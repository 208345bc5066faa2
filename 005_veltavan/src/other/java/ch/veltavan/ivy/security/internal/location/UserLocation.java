/*
 * Presents one stored row of user location data as a read-only ILocation. Instances come only from
 * the provider returned by factory, which builds one per persistence handle. Each getter reads the
 * current data through getData instead of caching fields.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.ivy.location.GeoPosition;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.internal.data.UserLocationData;

import java.util.Date;

public class UserLocation
        extends PersistentClientObjectWithLongKey<UserLocationData>
        implements ILocation
{
  /**
   * Used as the child provider of UserLocationService's collection, so each loaded handle becomes
   * a UserLocation bound to that security manager's persistency service.
   */
  public static IPersistentClientObjectProvider<UserLocationData, UserLocation> factory(
          ch.veltavan.ivy.security.internal.SecurityManager securityManager)
  {
    return handle -> new UserLocation(securityManager, handle);
  }

  private UserLocation(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IPersistentObjectHandle<UserLocationData> handle)
  {
    super(securityManager.getPersistencyService(), UserLocationData.class, handle);
  }

  @Override
  public GeoPosition getPosition()
  {
    var data = getData();
    // Latitude and longitude are stored in degrees and altitude in meters, matching how
    // UserLocationService.add writes them.
    return GeoPosition.inDegreesAndMeters(data.getLatitude(), data.getLongitude(), data.getAltitude());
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
  public Date getTimestamp()
  {
    return getData().getLocationTimestamp();
  }

}
