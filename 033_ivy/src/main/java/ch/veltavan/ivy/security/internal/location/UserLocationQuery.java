/*
 * Binds the generic LocationQuery to the user location table. The superclass builds a
 * PersistentQuery, find runs it against one user's location children, and the column getters name
 * the DbUserLocationData columns that hold the timestamp, type, name, address and note.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.internal.data.UserLocationData;
import ch.veltavan.ivy.security.internal.db.DbUserLocationData;

class UserLocationQuery extends LocationQuery 
{
  /**
   * Limits every search to the children of the parent this collection was created for, which
   * UserLocationService sets to one user.
   */
  private final PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations;
  
  public UserLocationQuery(PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations) 
  {
    this.userLocations = userLocations;
  }  
  
  @Override
  protected IQueryResult<ILocation> find(PersistentQuery query) {
    // Runs the built query within the children collection, so the results are this user's
    // locations typed as ILocation.
    return userLocations.find().withQuery(query).execute();
  }

  @Override
  protected ColumnName getTimestampColumn() {
    return DbUserLocationData.COLUMN_LOCATION_TIMESTAMP;
  }

  @Override
  protected ColumnName getTypeColumn() {
    return DbUserLocationData.COLUMN_TYPE;
  }

  @Override
  protected ColumnName getNameColumn() {
    return DbUserLocationData.COLUMN_NAME;
  }

  @Override
  protected ColumnName getAddressColumn() {
    return DbUserLocationData.COLUMN_ADDRESS;
  }

  @Override
  protected ColumnName getNoteColumn() {
    return DbUserLocationData.COLUMN_NOTE;
  }

}
