/*
 * Converts tasks left in the removed state 9 in IWA_Task using two updates that run in order.
 * First, unassigned tasks whose delay lies in the future become DELAYED (3). Then every task still
 * in state 9 becomes SUSPENDED (4).
 */
package ch.veltavan.ivy.engine.migration.tasks.v091.v00066.taskunassgined;

import ch.veltavan.ivy.engine.migration.MigrationContext;
import ch.veltavan.ivy.engine.migration.MigrationTask;

import java.sql.SQLException;
import java.sql.Timestamp;

public class TaskStateUnassignedConverterJob implements MigrationTask
{
  private static final int UNASSIGNED = 9;
  private static final int SUSPENDED = 4;
  private static final int DELAYED = 3;

  @Override
  public String name()
  {
    return "Migrate all tasks with state UNASSIGEND (9) to SUSPENDED (4) or DELAYED (3)";
  }

  @Override
  public String description()
  {
    return "TaskState <code>UNASSIGEND</code> (9) has been removed. Converting all task states in table <code>IWA_Task.State</code> from <code>UNASSIGEND</code> (9) to <code>SUSPENDED</code> (4) or <code>DELAYED</code> (3).";
  }

  @Override
  public int version()
  {
    return 66;
  }

  @Override
  public void run(MigrationContext ctx)
  {
    var stateColumnName = ctx.db().quoteIdentifier("State");
    // The delay is compared with the time the migration runs. A state 9 task delayed until
    // tomorrow becomes 3, while one delayed until yesterday, or with no delay, stays 9 here and is
    // left for the second update.
    try(var statement = ctx.db().prepareStatement("UPDATE IWA_Task SET "+stateColumnName+" = ? WHERE "+stateColumnName+" = ? AND DelayTimestamp IS NOT NULL AND DelayTimestamp > ?"))
    {
      statement.setInt(1, DELAYED);
      statement.setInt(2, UNASSIGNED);
      statement.setTimestamp(3, new Timestamp(new java.util.Date().getTime()));
      ctx.log().info(statement.toString());
      int updates = statement.executeUpdate();
      ctx.log().info("Updated "+updates+" tasks in IWA_Task");
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }

    // This must run after the delayed update because it catches every remaining state 9 row;
    // swapping the two would make all of them SUSPENDED.
    try(var statement = ctx.db().prepareStatement("UPDATE IWA_Task SET "+stateColumnName+" = ? WHERE "+stateColumnName+" = ?"))
    {
      statement.setInt(1, SUSPENDED);
      statement.setInt(2, UNASSIGNED);
      ctx.log().info(statement.toString());
      int updates = statement.executeUpdate();
      ctx.log().info("Updated "+updates+" tasks in IWA_Task");
    }
    catch (SQLException ex)
    {
      throw new RuntimeException(ex);
    }
    
  }

}
