/*
 * Adds filters to start signal event element queries on columns outside the element table. Each
 * method inner-joins from the element through task start and task element to the process model
 * version, adds these joins to the shared query builder, and returns a column filter, so the
 * caller's comparison applies to the joined column.
 */
package ch.veltavan.ivy.workflow.query;

import ch.veltavan.ivy.application.restricted.WellKnownSystemDatabaseColumns;
import ch.veltavan.ivy.persistence.query.QueryImpl;
import ch.veltavan.ivy.workflow.internal.db.DbStartSignalEventElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

@SuppressWarnings("deprecation")
class ExtendedStartSignalEventElementQuery extends QueryImpl<IStartSignalEventElement>
{
  static class FilterQuery extends StartSignalEventElementQuery implements IFilterQuery
  {
    @Override
    public IntegerColumnFilterQuery applicationId()
    {
      // Four inner joins are needed because the application id sits on the process model row,
      // three hops past the task start. An element whose chain breaks at any hop drops out of the
      // result.
      getQueryBuilder()
       .innerJoin(DbStartSignalEventElementData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
       .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
       .innerJoin(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_VERSION_ID)
       .innerJoin(WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_ID, WellKnownSystemDatabaseColumns.PM_COLUMN_PROCESS_MODEL_ID);
      return new IntegerColumnFilterQuery(this, WellKnownSystemDatabaseColumns.PM_COLUMN_APPLICATION_ID);
    }
    @Override
    public IntegerColumnFilterQuery processModelVersionReleaseState()
    {
      // Stops one join short of applicationId, because the release state is a column of the
      // process model version table itself.
      getQueryBuilder()
       .innerJoin(DbStartSignalEventElementData.COLUMN_TASK_START_ID, DbTaskStartData.COLUMN_TASK_START_ID)
       .innerJoin(DbTaskStartData.COLUMN_TASK_ELEMENT_ID, DbTaskElementData.COLUMN_TASK_ELEMENT_ID)
       .innerJoin(DbTaskElementData.COLUMN_PROCESS_MODEL_VERSION_ID, WellKnownSystemDatabaseColumns.PMV_COLUMN_PROCESS_MODEL_VERSION_ID);
      return new IntegerColumnFilterQuery(this, WellKnownSystemDatabaseColumns.PMV_COLUMN_RELEASE_STATE);
    }
  }

  interface IFilterQuery
  {
    StartSignalEventElementQuery.IntegerColumnFilterQuery applicationId();
    StartSignalEventElementQuery.IntegerColumnFilterQuery processModelVersionReleaseState();
  }
}
