package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.base.PersistentTransactionCommand;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Use batch mode to reduce the round trips to the database.
 */
class BatchMode
{
  /** The connection to the database used to prepare the statements */
  private final IDatabaseConnection connection;
  /** The transaction this batch mode is associated to */
  private final DatabaseTransaction databaseTransaction;
  /** The statements to commit for this transaction */
  private final Map<String, PreparedStatement> stmtInBatchMode = new HashMap<>();

  BatchMode(DatabaseTransaction databaseTransaction)
  {
    this.databaseTransaction = databaseTransaction;
    this.connection = databaseTransaction.getDbConnection();
  }

  /** @see DatabaseTransaction#getPreparedStatement(String) */
  PreparedStatement getPreparedStatement(String sql)
  {
    if (canApplyBatchMode(sql))
    {
      // One statement per distinct SQL text is shared for the whole transaction. The first request
      // for a text also registers a command that executes the collected batch before commit.
      return stmtInBatchMode.computeIfAbsent(sql, this::getPreparedBatchStatement);
    }
    return connection.getPreparedStatement(sql);
  }

  /** @see DatabaseTransaction#giveBackPreparedStatement(PreparedStatement) */
  void giveBackPreparedStatement(PreparedStatement stmt)
  {
    // Statements held for the batch stay open until the pre-commit command runs them. Only
    // statements outside the batch go back to the connection here.
    if (!stmtInBatchMode.containsValue(stmt))
    {
      connection.giveBackPreparedStatement(stmt);
    }
  }

  private boolean canApplyBatchMode(String sql)
  {
    // The check is case sensitive and needs the trailing space, so "insert " or "INSERT\n" is not
    // batched.
    if (!sql.startsWith("INSERT ") && !sql.startsWith("UPDATE "))
    {
      return false;
    }
    return true;
  }
  
  private PreparedStatement getPreparedBatchStatement(String sql)
  {
    PreparedStatement batchStmt = connection.getPreparedStatement(sql);
    databaseTransaction.executeCommand(new ExecuteBatchStatement(batchStmt));
    return batchStmt;
  }

  /**
   * If this command is executed, the assigned {@link PreparedStatement} is executed once and is given back to the
   * connection.
   */
  private class ExecuteBatchStatement extends PersistentTransactionCommand
  {
    private final PreparedStatement batchStmt;

    public ExecuteBatchStatement(PreparedStatement batchStmt)
    {
      this.batchStmt = batchStmt;
    }

    @Override
    public void preCommit()
    {
      // preCommit declares no checked exceptions, so the SQLException is rethrown wrapped in
      // PersistencyException.
      try
      {
        batchStmt.executeBatch();
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        connection.giveBackPreparedStatement(batchStmt);
      }
    }
  }
}
