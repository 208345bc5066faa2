/*
 * Stores, searches and deletes locations for one user. The children collection is keyed by the
 * user's security member id, so every add, search and delete is scoped to that user. add flattens
 * a LocationBuilder into UserLocationData; search and deleteAllThatMatch share UserLocationQuery,
 * and the bulk delete runs in one transaction.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.api.API;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.ILocationService;
import ch.veltavan.ivy.location.LocationBuilder;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.IUser;
import ch.veltavan.ivy.security.internal.data.UserLocationData;

public class UserLocationService implements ILocationService
{
  private final IUser user;
  private final PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations;

  public UserLocationService(ch.veltavan.ivy.security.internal.SecurityManager securityManager, IUser user)
  {
    this.user = user;
    // Ties the collection to the user location persistency service and turns loaded rows into
    // UserLocation through its factory.
    this.userLocations = new PersistentClientObjectChildren<>(UserLocation.factory(securityManager),
            securityManager.getUserLocationPersistencyService(),
            user.getSecurityMemberId());
  }

  @Override
  public ILocation add(LocationBuilder locationBuilder)
  {
    API.checkParameterNotNull(locationBuilder, "locationBuilder");
    var location = locationBuilder.toLocation();
    // The key is passed as null and the owner as the user's member id; position parts are
    // converted to degrees and meters, the units UserLocation reads back.
    var data = new UserLocationData(null,
            user.getSecurityMemberId(),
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
    return userLocations.createChild(data);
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
    // Locations of any other ILocation type are ignored without error, since only UserLocation
    // carries a key.
    if (location instanceof UserLocation)
    {
      userLocations.deleteChild(((UserLocation) location).getKey());
    }
  }

  @Override
  public void deleteAllThatMatch(LocationQuery query)
  {
    API.checkParameterNotNull(query, "query");
    // Wrapping the loop in one transaction makes the query and all deletes part of the same unit
    // of work.
    userLocations.tx().execute(transaction -> {
      for (var location : query.findAll())
      {
        delete(location);
      }
    });
  }

}
