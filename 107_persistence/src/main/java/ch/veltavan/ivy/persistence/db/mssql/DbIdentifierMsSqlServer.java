/*
 * Passes the base identifier logic an SQL Server select that reads an IWA_Identifier row by name
 * while holding row-level update locks.
 */
package ch.veltavan.ivy.persistence.db.mssql;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DbIdentifier;

public class DbIdentifierMsSqlServer extends DbIdentifier
{
  private static final String SELECT_INCR_SQL = "SELECT IdentifierName, IdentifierValue FROM IWA_Identifier WITH (UPDLOCK, ROWLOCK) WHERE IdentifierName = ?";
  
  public DbIdentifierMsSqlServer(DatabasePersistencyService database)
  {
    super(database, SELECT_INCR_SQL);
  }
}
