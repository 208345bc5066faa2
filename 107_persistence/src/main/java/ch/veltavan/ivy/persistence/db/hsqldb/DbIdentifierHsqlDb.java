/*
 * Maintains identifier counters in the IWA_Identifier table, one row per class name.
 * writeIfSmaller reads the stored value for an identifier's class and raises it only when lower,
 * inserting a row when none exists. increment reads the stored value, adds the increment and
 * writes it back, or inserts the increment as a new row. Each step borrows a prepared statement,
 * either from the transaction or from the connection, and hands it back in a finally block.
 */
package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;
import ch.veltavan.ivy.persistence.db.DbIdentifier;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;
import ch.veltavan.ivy.persistence.db.Identifier;
import ch.veltavan.log.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbIdentifierHsqlDb extends DbIdentifier
{
  private static final Logger LOGGER = Logger.getPackageLogger(DbIdentifierHsqlDb.class);
  /**
   * Parameter 1 is the new value, parameter 2 the identifier name.
   */
  private static final String UPDATE_INCR_SQL = "UPDATE IWA_Identifier SET IdentifierValue = ? WHERE IdentifierName = ?";
  /**
   * Given to the superclass and used later through selectIncrSql; column 2 holds the value that
   * getLong(2) reads.
   */
  private static final String SELECT_INCR_SQL = "SELECT IdentifierName, IdentifierValue FROM IWA_Identifier WHERE IdentifierName = ?";

  public DbIdentifierHsqlDb(DatabasePersistencyService database)
  {
    super(database, SELECT_INCR_SQL);
  }

  /**
   * Reads an existing Identifier, compares it with the new one and at least updates the
   * Identifier if higher
   * 
   * @param tx
   * @param identifier
   */
  @Override
  protected void writeIfSmaller(DatabaseTransaction tx, Identifier identifier)
  {
    // Defaults for a missing row: value 0 and pairExists false, which later leads to an insert.
    long value = 0;
    boolean pairExists = false;
    LOGGER.debug("writeIfSmaller HsqlDb");
    PreparedStatement readStmt = null;
    try
    {
      // The identifier key must be a Class, because its name is cast from the key and used as
      // IdentifierName.
      readStmt = getPreparedStatement(tx, selectIncrSql, ResultSet.TYPE_FORWARD_ONLY,
              ResultSet.CONCUR_UPDATABLE);
      // get key parameter
      readStmt.setString(1, ((Class<?>)identifier.getKey()).getName());
      // get data:
      try (ResultSet result = readStmt.executeQuery())
      {
        // Only the first matching row is read.
        if (result.next())
        {
          value = result.getLong(2);
          pairExists = true;
        }
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      // The statement is handed back even when the query fails.
      giveBackPreparedStatement(tx, readStmt);
    }
    // The write happens as a separate statement after the read statement has been returned.
    updateIfSmaller(tx, identifier, value, pairExists);
  }

  private void updateIfSmaller(DatabaseTransaction tx, Identifier identifier, long value, boolean pairExists)
  {
    LOGGER.debug("writeIfSmaller HsqlDb ID={0} DB_ID={1}", identifier.getLongIdentifier(), value);
    if (pairExists)
    {
      // Never lowers a value: stored 100 with identifier 150 updates to 150; stored 200 is left
      // unchanged.
      if (value < identifier.getLongIdentifier())
      {
        PreparedStatement updateStmt = null;
        int updatedRows;
        try
        {
          updateStmt = getPreparedStatement(tx, UPDATE_INCR_SQL, ResultSet.TYPE_FORWARD_ONLY,
                  ResultSet.CONCUR_UPDATABLE);
          // set value parameter
          updateStmt.setLong(1, identifier.getLongIdentifier());
          // set key parameter
          updateStmt.setString(2, ((Class<?>)identifier.getKey()).getName());
          // excute:
          updatedRows = updateStmt.executeUpdate();
          // Exactly one row must match the name; any other count is an error.
          if (updatedRows != 1)
          {
            LOGGER.warn("wrong updated number ({0}) of rows.", updatedRows);
            throw new PersistencyException("wrong updated number (" + updatedRows + ") of rows.");
          }
        }
        catch (SQLException ex)
        {
          throw new PersistencyException(ex);
        }
        finally
        {
          giveBackPreparedStatement(tx, updateStmt);
        }
      }
    }
    else
    {
      PreparedStatement insertStmt = null;
      try
      {
        // Values go in table column order: name, then value.
        insertStmt = getPreparedStatement(tx, "INSERT INTO " + "IWA_Identifier" + " VALUES(?,?)");
        // set parameters
        insertStmt.setString(1, ((Class<?>)identifier.getKey()).getName());
        insertStmt.setLong(2, identifier.getLongIdentifier());
        // excute:
        insertStmt.executeUpdate();
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        giveBackPreparedStatement(tx, insertStmt);
      }

    }
  }

  /**
   * Increments the value of the identifier with the specified key.
   * @param dbConnection
   * @param identifierKey the identifier key whose value is to be incremented.
   * @param increment
   * @return the incremented value.
   */
  @Override
  protected long increment(IDatabaseConnection dbConnection, Class<?> identifierKey, long increment)
  {
    // updates if there is at least one line with key.
    PreparedStatement valueStmt = null;
    // Defaults for a missing row; updateForIncrement then inserts instead of updating.
    long value = 0;
    boolean pairExists = false;
    try
    {
      valueStmt = dbConnection.getPreparedStatement(selectIncrSql,
              ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      // get key parameter
      valueStmt.setString(1, identifierKey.getName());
      // get data:
      try (ResultSet result = valueStmt.executeQuery())
      {
        if (result.next())
        {
          value = result.getLong(2);
          pairExists = true;
        }
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      dbConnection.giveBackPreparedStatement(valueStmt);
    }
    // Returns the value now stored for the key.
    return updateForIncrement(dbConnection, identifierKey, increment, value, pairExists);
  }

  private static long updateForIncrement(IDatabaseConnection dbConnection, Class<?> identifierKey, long increment,
          long value, boolean pairExists)
  {
    if (pairExists)
    {
      PreparedStatement updateStmt = null;
      int updatedRows;
      try
      {
        updateStmt = dbConnection.getPreparedStatement(UPDATE_INCR_SQL,
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
        // set value parameter
        value = value + increment;
        // Example: stored 40 with increment 10 writes 50 and returns 50.
        updateStmt.setLong(1, value);
        // set key parameter
        updateStmt.setString(2, identifierKey.getName());
        // excute:
        updatedRows = updateStmt.executeUpdate();
        // Exactly one row must match the name; any other count is an error.
        if (updatedRows != 1)
        {
          LOGGER.warn("wrong updated number ({0}) of rows.", updatedRows);
          throw new PersistencyException("wrong updated number (" + updatedRows + ") of rows.");
        }
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        dbConnection.giveBackPreparedStatement(updateStmt);
      }
    }
    else
    {
      PreparedStatement insertStmt = null;
      try
      {
        insertStmt = dbConnection.getPreparedStatement("INSERT INTO " + "IWA_Identifier"
                + " VALUES(?,?)");
        // set parameters
        insertStmt.setString(1, identifierKey.getName());
        // A missing row counts as 0, so increment 10 inserts 10 and returns 10.
        insertStmt.setLong(2, increment);
        value = increment;
        // excute:
        insertStmt.executeUpdate();
      }
      catch (SQLException ex)
      {
        throw new PersistencyException(ex);
      }
      finally
      {
        dbConnection.giveBackPreparedStatement(insertStmt);
      }

    }
    return value;
  }

}
