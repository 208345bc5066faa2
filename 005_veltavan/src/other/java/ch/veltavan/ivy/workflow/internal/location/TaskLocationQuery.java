/*
 * Plugs task locations into the generic location query. The abstract base class builds a
 * PersistentQuery from the column names supplied here, and find runs that query on the children
 * collection handed in by TaskLocationService. That collection is created with the owning task's
 * id.
 */
package ch.veltavan.ivy.workflow.internal.location;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.location.ILocation;
import ch.veltavan.ivy.location.impl.AbstractLocationQuery;
import ch.veltavan.ivy.persistence.IQueryResult;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.workflow.internal.data.TaskLocationData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskLocationData;

public class TaskLocationQuery extends AbstractLocationQuery {

  /**
   * Holds the same collection instance as the owning service, so searches see locations that the
   * service has added or deleted.
   */
  private final PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations;

  public TaskLocationQuery(PersistentClientObjectChildren<TaskLocationData, ILocation, TaskLocation> taskLocations) {
    this.taskLocations = taskLocations;
  }

  @Override
  protected IQueryResult<ILocation> find(PersistentQuery query) {
    // The base class's query is applied on top of the children collection's own find, so it
    // combines with whatever scoping that collection applies.
    return taskLocations.find()
            .withQuery(query)
            .execute();
  }

  /**
   * Each column getter maps a filter or ordering of the base class to a task location column;
   * these must match the fields TaskLocation's getters read, so that a search on the name compares
   * the value getName returns.
   */
  @Override
  protected ColumnName getTimestampColumn() {
    return DbTaskLocationData.COLUMN_LOCATION_TIMESTAMP;
  }

  @Override
  protected ColumnName getTypeColumn() {
    return DbTaskLocationData.COLUMN_TYPE;
  }

  @Override
  protected ColumnName getNameColumn() {
    return DbTaskLocationData.COLUMN_NAME;
  }

  @Override
  protected ColumnName getAddressColumn() {
    return DbTaskLocationData.COLUMN_ADDRESS;
  }

  @Override
  protected ColumnName getNoteColumn() {
    return DbTaskLocationData.COLUMN_NOTE;
  }
}
