package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.ivy.persistence.PersistencyException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
import java.util.HashSet;

import javax.sql.PooledConnection;

/**
 * Lifecycle class for a {@link javax.sql.PooledConnection} based {@link ch.veltavan.ivy.persistence.internal.db.AbstractDatabaseConnection}
 */
public class PooledConnectionWrapperDatabaseConnection extends AbstractDatabaseConnection
{

  private final javax.sql.PooledConnection fPooledConnection;

  private final Set<PreparedStatement> fAllStatements = new HashSet<PreparedStatement>();
  
  /**
   * Create a new instance of a AbstractDatabaseConnection.
   * 
   * @param dbConnection
   *          an open JDBC database connection
   * @param supportTransactions local or distributed transaction support from database
   * @throws SQLException
   */
  protected PooledConnectionWrapperDatabaseConnection(javax.sql.PooledConnection dbConnection, boolean supportTransactions) throws SQLException
  {
    super(supportTransactions);
    this.fPooledConnection = dbConnection;
    // The connection handle is fetched once here; every statement below is prepared on it.
    this.fConnection = dbConnection.getConnection();
  }

  /**
   * Return a java.sql.PreparedStatement for execution on the underlying database
   * 
   * @param sql
   *          working structured query language statement of underlying database
   * @param scrollType
   *          scroll mode of result set for prepared statement
   * @param ccType
   *          concurrency of include DML statements
   * @return prepared statement to call in underlying database
   * @throws PersistencyException
   */
  public PreparedStatement getPreparedStatement(String sql, int scrollType, int ccType) throws PersistencyException
  {
    try
    {
      // The caller owns the returned statement and hands it back through
      // giveBackPreparedStatement.
      PreparedStatement stmt = this.fConnection.prepareStatement(sql, scrollType, ccType);
      this.fAllStatements.add(stmt);
      return stmt;
    }
    catch (SQLException ex)
    {
      // SQL failures are wrapped so callers only deal with PersistencyException.
      throw new PersistencyException("Could not prepareStatement!", ex);
    }
  }
  
  /**
   * Revoke a java.sql.PreparedStatement from the underlying data source connection
   * by closing it
   * 
   * @param stmt
   *          java.sql.PreparedStatement to give back
   */
  public void giveBackPreparedStatement(PreparedStatement stmt)
  {
    this.fAllStatements.remove(stmt);
    try
    {
      stmt.close();
    }
    catch (SQLException ex)
    {
      // Logged, not rethrown, so giving back a statement never throws to the caller.
      logger.error("Could not close prepared statement!", ex);
    }
  }
  
  /**
   * Release all prepared statements this connection created
   */
  void releasePreparedStatements()
  {
    // Each statement is closed on its own; a failure on one is ignored so the rest still get
    // closed.
    for (Iterator<PreparedStatement> iterator = this.fAllStatements.iterator(); iterator.hasNext();)
    {
      PreparedStatement stat = (PreparedStatement) iterator.next();
      try
      {
        stat.close();
      }
      catch (SQLException ex)
      {
        // silence is golden
      }
    }
  }
  
  /**
   * Close internal pooled connection.
   */
  protected void closeInternal()
  {
    try
    {
      // Closes the physical connection behind fConnection; failures are only logged, so this never
      // throws.
      this.fPooledConnection.close();
    }
    catch (SQLException ex)
    {
      logger.error("Could not close pooled connection on a PooledDataSource!", ex);
    }
  }
 
  
}
