package ch.veltavan.ivy.persistence.db.hsqldb;

/**
 * Trigger for updating the state of tasks without activator after a role has been deleted.
 */
public class HsqlRoleDeleteTrigger extends HsqlTrigger
{
  /**
   * creates a trigger for updating the state of tasks without activator after a role has been deleted
   */
  public HsqlRoleDeleteTrigger()
  {
    // Targets tasks whose relevant activator (normal or expiry, chosen by IsExpired) has neither
    // role nor user. They are set to state 9 and lose their worker. Only states 3, 4, 8 and 10 are
    // touched.
    super(new String[] {
        "UPDATE IWA_TASK\n" + "SET State=9, FailedTimeoutTimestamp = NULL,\n"
                + "WorkerUserId = NULL,\n"
                + "WorkerUserName = NULL\n"
                + "WHERE ((ActivatorRoleId IS NULL AND ActivatorUserId IS NULL AND IsExpired = 0) OR\n"
                + "       (ExpiryActivatorRoleId IS NULL AND ExpiryActivatorUserId IS NULL AND IsExpired = 1)) AND\n"
                + "       (State=3 OR State=4 OR State=8 OR State=10);"
    });
  }
}
