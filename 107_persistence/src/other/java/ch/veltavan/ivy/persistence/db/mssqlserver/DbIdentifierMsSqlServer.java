package ch.veltavan.ivy.persistence.db.mssqlserver;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DbIdentifier;

/**
 * DbIdentifier for MS SQL Server
 * 
 * Locks the selected identifier row with an update lock on row level.
 */
@SuppressWarnings("nls")
public class DbIdentifierMsSqlServer extends DbIdentifier
{
  /**
   * UPDLOCK with ROWLOCK holds an update lock on just this identifier row until the transaction
   * ends. Concurrent callers for the same name therefore wait on each other.
   */
  private final static String SELECT_INCR_SQL =
          "SELECT IdentifierName, IdentifierValue FROM IWA_Identifier WITH (UPDLOCK, ROWLOCK) WHERE IdentifierName = ?";

  public DbIdentifierMsSqlServer(DatabasePersistencyService database)
  {
    super(database, SELECT_INCR_SQL);
  }

}
