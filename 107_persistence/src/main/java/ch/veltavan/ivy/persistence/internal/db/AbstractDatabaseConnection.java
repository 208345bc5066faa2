package ch.veltavan.ivy.persistence.internal.db;

import ch.veltavan.api.API;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The default implementation for a database connection.
 * Plugins should use getConnection() for standard methods
 * instead of implementing a complete database connection
 */
public abstract class AbstractDatabaseConnection implements IDatabaseConnection 
{
  protected Connection connection;

  /**
   * The thread is a simple optimization for JDBC, because JDBC not support parallel access 
   * to a connection. With this attribute it is possible to ensure this condition with a 
   * very low overhead (instead of usage of real locks)
   */
  protected Thread currentThread = null;
	
	/**
	 * The current connection state, its value is CLOSE/OPEN
	 */
	protected int state = CLOSE;

	/**
	 * The connection state, if the connection is closed
	 */
	private static final int CLOSE = 0;
	/**
	 * The current connection state, if the connection is open
	 */
	protected static final int OPEN = 1;
  
  protected static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.server.persistency.db");

	private void rollbackAndClose() 
	{
	  if (state == OPEN && connection != null) 
    {
      try 
      {
        if (!connection.getAutoCommit())
        {
          connection.rollback();
         }
      } 
      catch (SQLException ex) 
      {
        LOGGER.error("Could not roll back transaction", ex);
      }
    }
    closeInternal();
	}
	
	protected void closeInternal() 
	{
    if (state == OPEN)
    {
      if (connection != null) 
      {
        releasePreparedStatements();
        try 
        {
          connection.close();
        } 
        catch (SQLException ex) 
        {
          LOGGER.warn("Could not close connection {0}.", ex, this);
        }
        connection = null;
      }
    }
    state = CLOSE;
		LOGGER.debug("Close system database connection {0}", this);
	}
	
	abstract void releasePreparedStatements();
		
	/**
	 * close the database connection
	 */
	@Override
	public void close() 
	{
		rollbackAndClose();
	}
	
	@Override
	public boolean isOpen() 
	{
		if (state == OPEN) 
		{
			return true;
		}
		return false;
	}
		
	@Override
	public PreparedStatement getPreparedStatement(String sql) 
	{
		return getPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}
	
	@Override
	public PreparedStatement getPreparedStatement(String sql, int resultSetType) 
	{
		return getPreparedStatement(sql, resultSetType, ResultSet.CONCUR_READ_ONLY);
	}
	
	@Override
	public Connection getConnection() 
	{
	  return connection;
	}
	
	protected void checkThreadAccess() 
	{
    API.checkTrue(Thread.currentThread() == currentThread,
            "A database connection must not be used by different execution threads");
	}
  
	/**
	 * rollback transaction
   *
	 */
	@Override
	public void rollbackTransaction()
	{
		checkThreadAccess();
		LOGGER.debug("Rollback transaction on system database connection {0}", this);
		rollbackAndClose();
	}
	
	/**
	 * Commit transaction.
   *
	 */
	@Override
	public void commitTransaction()
	{
		checkThreadAccess();
		LOGGER.debug("Commit transaction on system database connection {0}", this);
		try
		{
			connection.commit();
		}
		catch (SQLException ex)
		{
			throw new PersistencyException(ex);
		}
	}
}
