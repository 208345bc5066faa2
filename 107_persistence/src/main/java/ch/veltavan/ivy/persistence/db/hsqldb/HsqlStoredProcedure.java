/*
 * Two static helpers look up constraint names in HSQLDB's INFORMATION_SCHEMA system views and drop
 * those constraints with ALTER TABLE on the given connection. Table and column names are
 * upper-cased to match how HSQLDB stores unquoted identifiers in the catalog. Each helper throws
 * SQLException when the lookup finds nothing, and always closes its result set and statements in a
 * finally block.
 */
package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.db.jdbc.DatabaseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Stored procedures of HSQLDB database.
 */
public class HsqlStoredProcedure
{
  /**
   * Drops only the first foreign key found for the column, or throws if none matches. For example,
   * ("IWA_Task", "WorkerUserId") queries FKTABLE_NAME 'IWA_TASK' and FKCOLUMN_NAME 'WORKERUSERID'.
   */
  public static void dropForeignKey(Connection _conn, String _table, String _column) throws SQLException 
  {
    PreparedStatement preparedStatement = null;
    Statement statement = null;
    ResultSet result = null;
    try
    {
      preparedStatement = _conn.prepareStatement("SELECT FK_NAME FROM INFORMATION_SCHEMA.SYSTEM_CROSSREFERENCE WHERE FKTABLE_NAME = ? AND FKCOLUMN_NAME = ?");
      statement = _conn.createStatement();
    
      // Locale.ROOT keeps the upper-casing independent of the default locale, so names still match
      // the catalog under locales with special casing rules.
      preparedStatement.setString(1, _table.toUpperCase(Locale.ROOT));
      preparedStatement.setString(2, _column.toUpperCase(Locale.ROOT));
      result = preparedStatement.executeQuery();
      if (result.next())
      {
        // The constraint name is concatenated into the DDL because identifiers cannot be bound as
        // parameters.
        statement.execute("ALTER TABLE "+_table.toUpperCase(Locale.ROOT)+" DROP CONSTRAINT "+result.getString(1));
      }
      else
      {
        throw new SQLException("Foreign key not found "+_table+"("+_column+")");
      }
    }
    finally
    {
      DatabaseUtil.closeQuietly(result);
      DatabaseUtil.closeQuietly(preparedStatement);
      DatabaseUtil.closeQuietly(statement);
    }
  }

  /**
   * Drops every unique constraint of the table; a second call on the same table throws, since none
   * are left.
   */
  public static void dropUniqueConstraints(Connection _conn, String _table) throws SQLException 
  {
    Statement statement = null;
    PreparedStatement preparedStatement = null;
    ResultSet result = null;

    try
    {
      statement = _conn.createStatement();
      preparedStatement = _conn
              .prepareStatement("SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLE_CONSTRAINTS WHERE TABLE_NAME=? AND CONSTRAINT_TYPE='UNIQUE'");

      preparedStatement.setString(1, _table.toUpperCase(Locale.ROOT));
      result = preparedStatement.executeQuery();

      // The if consumes the first row, so the do-while drops that row before advancing, and an
      // empty result can be told apart to throw.
      if (result.next())
      {
        do
        {
          statement.execute("ALTER TABLE " + _table.toUpperCase(Locale.ROOT) + " DROP CONSTRAINT "
                  + result.getString(1));
        }
        while (result.next());
      }
      else
      {
        throw new SQLException("No unique constraints found for table " + _table);
      }
    }
    finally
    {
      DatabaseUtil.closeQuietly(result);
      DatabaseUtil.closeQuietly(statement);
      DatabaseUtil.closeQuietly(preparedStatement);
    }
  }
  
  
}
