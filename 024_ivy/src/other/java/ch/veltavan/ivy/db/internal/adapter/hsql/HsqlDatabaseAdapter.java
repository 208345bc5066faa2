/*
 * Adapter for HSQLDB that builds table info with HsqlTableInfo and reads the last inserted id by
 * calling IDENTITY() on the insert's statement instead of from generated keys.
 */
package ch.veltavan.ivy.db.internal.adapter.hsql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Database adapter for hsqldb.
 */
public class HsqlDatabaseAdapter extends DefaultDatabaseAdapter
{
  public HsqlDatabaseAdapter()
  {
    super(DatabaseProduct.HSQLDB);
  }
  
  @Override
  protected TableInfo createTableInfo()
  {
    return new HsqlTableInfo();
  }
  
  @Override
  public long getLastInsertedId(String tableName, Statement statement) throws SQLException
  {
    // Runs on the statement that did the insert, so it must follow that insert; tableName is not
    // used.
    ResultSet rs = statement.executeQuery("CALL IDENTITY()");
    if (rs.next())
    {
      return rs.getLong(1);
    }
    else
    {
      // -1 signals that the call returned no row.
      return -1;
    }

  }

  /**
   * Generated keys are not used; the last inserted id is read with
   * <code>CALL IDENTITY()</code> instead.
   */
  @Override
  public boolean shouldUseReturnGeneratedKeysForInsertStatement()
  {
    return false;
  }
}
