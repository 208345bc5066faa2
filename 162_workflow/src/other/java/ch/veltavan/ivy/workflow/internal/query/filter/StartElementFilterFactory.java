package ch.veltavan.ivy.workflow.internal.query.filter;

import ch.veltavan.db.sql.ColumnName;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.restricted.query.PersistentFilter;
import ch.veltavan.ivy.persistence.restricted.query.PersistentQuery;
import ch.veltavan.ivy.security.IUserToken;
import ch.veltavan.ivy.workflow.internal.db.DbStartElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskElementData;
import ch.veltavan.ivy.workflow.internal.db.DbTaskStartData;

public class StartElementFilterFactory {

  private StartElementFilterFactory() {
    // nothing
  }

  /**
   * Creates a filter to select data from {@link DbStartElementData} rows which can be activated by the given
   * {@code userToken}, or one of its session roles.
   *
   * @param userToken user to search for activatable start elements
   * @return filter on start element data
   * @throws PersistencyException
   */
  public static PersistentFilter createActivatorFilter(IUserToken userToken)
          throws PersistencyException {
    // A row matches when its activator role is set and is one of the user's session roles, or when
    // its activator user is set and is the token's user. The null checks keep a row from matching
    // on the column it does not use.
    return PersistentFilter.newBuilder()
            .isNotNull(DbStartElementData.COLUMN_ACTIVATOR_ROLE_ID)
            .and(RoleFilterFactory.createRoleFilter(userToken, true, DbStartElementData.COLUMN_ACTIVATOR_ROLE_ID))
            .or()
            .isNotNull(DbStartElementData.COLUMN_ACTIVATOR_USER_ID)
            .and(UserFilterFactory.createUserFilter(userToken, DbStartElementData.COLUMN_ACTIVATOR_USER_ID))
            .toFilter();
  }

  /**
   * Get the query to select data from {@link DbStartElementData} which is startable by the given user
   * within the provided application id.
   *
   * @param applicationId application to search for startable process starts
   * @param userToken user who should be able to start the process starts
   * @return query on start element data restricted to visible, active and released process starts
   */
  public static PersistentQuery.Builder createStartableProcessStartFilter(long applicationId, IUserToken userToken) {
    // Joins start element to task start, task element, process model version, process model and
    // application so that the state of every level can be checked. A start is returned only if it
    // is visible, its application, process model and version are all active, and the version is
    // released. A builder is returned so callers can add further conditions.
    return PersistentQuery.newBuilder()
          .innerJoin(DbTaskStartData.PRIMARY_KEY_COLUMN, DbStartElementData.PRIMARY_KEY_COLUMN)
          .innerJoin(DbTaskStartData.PARENT_FOREIGN_KEY_COLUMN, DbTaskElementData.PRIMARY_KEY_COLUMN)
          .innerJoin(DbTaskElementData.PARENT_FOREIGN_KEY_COLUMN, new ColumnName("IWA_ProcessModelVersion", "ProcessModelVersionId"))
          .innerJoin(
                new ColumnName("IWA_ProcessModelVersion", "ProcessModelId"),
                new ColumnName("IWA_ProcessModel", "ProcessModelId"))
          .innerJoin(
                new ColumnName("IWA_ProcessModel", "ApplicationId"),
                new ColumnName("IWA_Application", "ApplicationId"))
          .filter(StartElementFilterFactory.createActivatorFilter(userToken))
          .equal(DbStartElementData.COLUMN_IS_VISIBLE, true)
          .equal(new ColumnName("IWA_Application", "ApplicationId"), applicationId)
          .equal(new ColumnName("IWA_Application", "State"), ActivityState.ACTIVE.intValue())
          .equal(new ColumnName("IWA_ProcessModel", "State"), ActivityState.ACTIVE.intValue())
          .equal(new ColumnName("IWA_ProcessModelVersion", "State"), ActivityState.ACTIVE.intValue())
          .equal(new ColumnName("IWA_ProcessModelVersion", "ReleaseState"), ReleaseState.RELEASED.intValue());
  }
}
