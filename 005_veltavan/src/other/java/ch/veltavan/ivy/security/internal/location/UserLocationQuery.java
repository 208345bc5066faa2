/*
 * Plugs the user location table into the generic location query. AbstractLocationQuery builds a
 * PersistentQuery from the column getters here, and find runs it on the per-user children
 * collection that UserLocationService.search passes in. Results therefore cover only that user's
 * locations.
 */
package ch.veltavan.ivy.security.internal.location;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.impl.AbstractLocationQuery;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.internal.data.UserLocationData;
import ch.veltavan.ivy.security.internal.db.DbUserLocationData;

class UserLocationQuery extends AbstractLocationQuery
{
  private final PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations;

  public UserLocationQuery(
          PersistentClientObjectChildren<UserLocationData, ILocation, UserLocation> userLocations)
  {
    this.userLocations = userLocations;
  }

  @Override
  protected IQueryResult<ILocation> find(PersistentQuery query)
  {
    // Runs the built query against the children collection, so results come back as UserLocation
    // objects typed as ILocation.
    return userLocations.find().withQuery(query).execute();
  }

  @Override
  protected ColumnName getTimestampColumn()
  {
    // Each column getter tells the base class which DbUserLocationData column backs a filter or
    // sort field; here the timestamp.
    return DbUserLocationData.COLUMN_LOCATION_TIMESTAMP;
  }

  @Override
  protected ColumnName getTypeColumn()
  {
    return DbUserLocationData.COLUMN_TYPE;
  }

  @Override
  protected ColumnName getNameColumn()
  {
    return DbUserLocationData.COLUMN_NAME;
  }

  @Override
  protected ColumnName getAddressColumn()
  {
    return DbUserLocationData.COLUMN_ADDRESS;
  }

  @Override
  protected ColumnName getNoteColumn()
  {
    return DbUserLocationData.COLUMN_NOTE;
  }
}
