/*
 * Moves every IWA_Task row whose state code is 9 to code 3 or code 4. The first update sets code 3
 * on rows that have a DelayTimestamp later than the current time. The second update then sets code
 * 4 on all rows still at 9. The order matters: the second update matches every remaining 9, so
 * running it first would leave nothing for the delayed pass.
 */
package ch.veltavan.ivy.persistence.db.convert.taskstate;

import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigration;
import ch.veltavan.ivy.persistence.db.migrate.DatabaseMigrationContext;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Converts all tasks with state UNASSIGNED to state DELAYED
 * or SUSPENDED, depending on the <code>DelayTimeStamp</code>
 */
public class TaskStateUnassignedConverterJob extends DatabaseMigration {
  private static final int UNASSIGNED = 9;
  private static final int DELAYED = 3;
  private static final int SUSPENDED = 4;

  public TaskStateUnassignedConverterJob() {
    super("Migrate all tasks with state UNASSIGEND (9) to SUSPENDED (4) or DELAYED (3)");
  }

  @Override
  public int version() {
    return 66;
  }

  @Override
  public void run(DatabaseMigrationContext ctx) throws Exception {
    // The quoted column name is built once and reused in both statements.
    String stateName = ctx.quoteIdentifier("State");
    try (PreparedStatement updateDelayed = ctx.prepareStatement(
            "UPDATE IWA_Task SET "
            +stateName+" = ? "
            +"WHERE "+stateName+" = ? "
            +"AND DelayTimestamp IS NOT NULL AND DelayTimestamp > ?")) {
      //update delayed ones
      updateDelayed.setInt(1, DELAYED);
      updateDelayed.setInt(2, UNASSIGNED);
      // The time is read once, before the update. A task whose DelayTimestamp is null, or equal to
      // or earlier than this time, stays at 9 and is set to SUSPENDED by the next statement.
      updateDelayed.setTimestamp(3, new Timestamp(new java.util.Date().getTime()));
      ctx.log().info(updateDelayed.toString());
      int rowCount = updateDelayed.executeUpdate();
      ctx.log().info("Updated " + rowCount + " tasks in IWA_Task");
    }

    // This matches only the rows the first update left untouched.
    try (PreparedStatement updatetUnassigned = ctx.prepareStatement(
            "UPDATE IWA_Task SET "
            +stateName+" = ? "
            +"WHERE "+stateName+" = ?")) {
      //update rest to suspended
      updatetUnassigned.setInt(1, SUSPENDED);
      updatetUnassigned.setInt(2, UNASSIGNED);
      ctx.log().info(updatetUnassigned.toString());
      int rowCount = updatetUnassigned.executeUpdate();
      ctx.log().info("Updated " + rowCount + " tasks in IWA_Task");
    }
  }

}
