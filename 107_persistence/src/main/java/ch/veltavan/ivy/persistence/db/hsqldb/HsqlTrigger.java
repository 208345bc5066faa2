package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.sql.SQLException;
import java.sql.Statement;

import org.hsqldb.Trigger;

/**
 * Base class for HSQLDB triggers.
 */
class HsqlTrigger implements Trigger {
  private String[] sqlCommands;

  /**
   * Constructor.
   * 
   * @param _sqlCommands
   *          one or more SQL commands that will be executed by this trigger
   */
  HsqlTrigger(String[] _sqlCommands) {
    // Checked only when assertions are enabled.
    assert _sqlCommands != null : "Parameter _sqlCommands must not be null";
    sqlCommands = _sqlCommands;
  }

  /**
   * Executes the SQL commands of this trigger.
   * 
   * @param dbConnection connection on which the SQL commands are executed
   * 
   * @throws PersistencyException if a SQL command fails
   */
  public void execute(IDatabaseConnection dbConnection) throws PersistencyException {
    try {
      Statement stmt =
              dbConnection.getConnection().createStatement();
      try {
        // Commands run in array order on one statement. The first failure stops the rest and is
        // wrapped in PersistencyException.
        for (String sqlCommand : sqlCommands) {
          stmt.execute(sqlCommand);
        }
      } finally {
        stmt.close();
      }
    } catch (SQLException ex) {
      throw new PersistencyException(ex);
    }
  }

 
  /**
   * HSQLDB calls this when the trigger fires. The SQL is not run here but deferred until commit,
   * and the row data is ignored. Outside a recording transaction the call has no effect.
   */
  public void fire(int type, String trigName, String tabName, Object[] oldRow, Object[] newRow) {
    HsqlTriggerExecution.addPendingTrigger(this);
  }


}
