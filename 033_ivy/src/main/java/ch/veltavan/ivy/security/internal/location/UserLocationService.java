/*
 * Manages the stored locations of one user. add turns a LocationBuilder into a UserLocationData
 * row owned by that user, search returns a UserLocationQuery over the same children, and delete
 * removes a row by its key. deleteAllThatMatch runs its query and the deletions inside one
 * transaction of the children collection.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.LocationBuilder;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.SecurityManager;
import ch.veltavan.ivy.security.internal.data.UserLocationData;

public class UserLocationService implements ILocationService 
{
  private final IUser user;
  /**
   * Location rows whose parent is this user's security member id, wrapped as UserLocation by the
   * factory.
   */
  private final PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations; 
  
  public UserLocationService(SecurityManager securityManager, IUser user) 
  {
    this.user = user;
    this.userLocations = new PersistentClientObjectChildren<>(UserLocation.factory(securityManager),
            securityManager.getUserLocationPersistencyService(), user.getSecurityMemberId());
  }
  
  @Override
  public ILocation add(LocationBuilder locationBuilder) 
  {
    API.checkParameterNotNull(locationBuilder, "locationBuilder");
    
    ILocation location = locationBuilder.toLocation();
    // The null key leaves key assignment to persistence. Latitude and longitude are stored in
    // degrees and altitude in meters.
    UserLocationData data = new UserLocationData(null, this.user.getSecurityMemberId(), 
            location.getType(),
            location.getNote(),
            location.getName(),
            location.getAddress(),
            location.getPosition().getLatitude().getAngle().inDegrees(), 
            location.getPosition().getLongitude().getAngle().inDegrees(), 
            location.getPosition().getAltitude().inMeters(),
            0,
            0,
            0,
            0,
            location.getTimestamp());
    
    // Persists the row as a child of this user and returns it as a location.
    return this.userLocations.createChild(data);
  }
  
  @Override
  public LocationQuery search() 
  {
    return new UserLocationQuery(userLocations);
  }

  @Override
  public void delete(ILocation location) 
  {
    API.checkParameterNotNull(location, "location");
    
    // Locations of any other ILocation type are ignored without error.
    if (location instanceof UserLocation) 
    {
      userLocations.deleteChild(((UserLocation) location).getKey());
    }
  }

  @Override
  public void deleteAllThatMatch(LocationQuery query) 
  {
    API.checkParameterNotNull(query, "query");
   
    // The query runs inside the transaction, so finding and deleting share it.
    userLocations.tx().execute(transaction -> {
      for (ILocation location : query.findAll()) 
      {
        // Each match goes through delete, so only UserLocation results are removed.
        delete(location);
      }
    });
  }
   
}
