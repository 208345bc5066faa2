package ch.veltavan.ivy.persistence.db.hsqldb;

/**
 * Trigger for updating the state of tasks without activator or worker after a user has been deleted.
 */
public class HsqlUserDeleteTrigger extends HsqlTrigger
{
  /**
   * creates a trigger for updating the state of tasks without activator or worker after a user has been deleted
   */
  public HsqlUserDeleteTrigger()
  {
    // Order matters. Tasks moved to state 9 by the first command are no longer in state 8, so the
    // second command skips them. It only moves state-8 tasks without a worker user to state 4.
    super(new String[] {
        "UPDATE IWA_TASK\n" +
        "SET State=9, FailedTimeoutTimestamp = NULL,\n" +
        "WorkerUserId = NULL, WorkerUserName = NULL\n" +
        "WHERE ((ActivatorRoleId IS NULL AND ActivatorUserId IS NULL AND IsExpired = 0) OR\n" +
        "           (ExpiryActivatorRoleId IS NULL AND ExpiryActivatorUserId IS NULL AND IsExpired = 1)) AND\n" +
        "           (State=3 OR State=4 OR State=8 OR State=10)"
        ,
        "UPDATE IWA_TASK SET State=4,\n" +
        "WorkerUserName = NULL\n" +
        "WHERE IWA_Task.WorkerUserId IS NULL AND State=8"
        });
  }
}
