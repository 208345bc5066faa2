/*
 * Binds the generic location query to the task location table. The column getters tell the
 * inherited query which DbTaskLocationData columns back timestamp, type, name, address and note.
 * find then runs the resulting persistent query against the children collection it was given,
 * which TaskLocationService scopes to one task's id.
 */
package ch.veltavan.ivy.workflow.internal.location;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.LocationQuery;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocationData;

public class TaskLocationQuery extends LocationQuery
{
  private final PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations;

  public TaskLocationQuery(PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations)
  {
    this.taskLocations = taskLocations;
  }

  @Override
  protected IQueryResult<ILocation> find(PersistentQuery query)
  {
    // Matches come back as ILocation instances built through the TaskLocation factory of the
    // children collection.
    return taskLocations.find().withQuery(query).execute();
  }

  @Override
  protected ColumnName getTimestampColumn()
  {
    return DbTaskLocationData.COLUMN_LOCATION_TIMESTAMP;
  }

  @Override
  protected ColumnName getTypeColumn()
  {
    return DbTaskLocationData.COLUMN_TYPE;
  }

  @Override
  protected ColumnName getNameColumn()
  {
    return DbTaskLocationData.COLUMN_NAME;
  }

  @Override
  protected ColumnName getAddressColumn()
  {
    return DbTaskLocationData.COLUMN_ADDRESS;
  }

  @Override
  protected ColumnName getNoteColumn()
  {
    return DbTaskLocationData.COLUMN_NOTE;
  }

}
