package ch.veltavan.ivy.persistence.db;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.SneakyThrows;

/**
 * BEWARE: this is not your regular table!<br>
 * A single row will be persisted at {@code IWA_Version}.<br>
 * 
 * ATTENTION: Do not create new rows. This table contains only one row because it describes the
 * {@code version of THIS database}
 */
public class DbVersion extends DatabaseClassPersistencyService<Version>
{
  public static final String TABLENAME = "IWA_Version";
  protected static final String COL_VERSION = "Version";
  private static final String SELECT_SQL = "SELECT " + COL_VERSION + " FROM " + TABLENAME;

  DbVersion(DatabasePersistencyService database)
  {
    super(database, Version.class);
  }

  /**
   * Key and lockForUpdate are ignored. Only the first result row is read, and the result always
   * carries NullKey.KEY.
   */
  @Override
  @SneakyThrows
  public Version read(IPersistentTransaction transaction, Object key, boolean lockForUpdate)
  {
    PreparedStatement stmt = null;
    try
    {
      stmt = getPreparedStatement(transaction, SELECT_SQL);
      try (ResultSet result = stmt.executeQuery())
      {
        if (result.next())
        {
          return new Version(NullKey.KEY, result.getInt(1));
        }

        // An empty table is an error, not version 0.
        throw new PersistencyException("No database version information found");
      }
    }
    catch (SQLException ex)
    {
      throw new PersistencyException(ex);
    }
    finally
    {
      // This runs on every path, including when obtaining the statement failed and stmt is still
      // null.
      giveBackPreparedStatement(transaction, stmt);
    }
  }

  /**
   * Keys are refused so that a second row can never be added through this service.
   */
  @Override
  public Long getNextKey(IPersistentTransaction transaction)
  {
    throw new IllegalStateException("Do not add new rows to IWA_Version");
  }
}
