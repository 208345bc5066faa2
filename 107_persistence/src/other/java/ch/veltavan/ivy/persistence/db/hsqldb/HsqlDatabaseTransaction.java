package ch.veltavan.ivy.persistence.db.hsqldb;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;

/**
 * {@link DatabaseTransaction} implementation for Persistency Services on Hypersonic SQL Databases.
 */
public class HsqlDatabaseTransaction extends DatabaseTransaction
{

  /**
   * Creates the transaction and starts recording pending triggers.
   * @param _database database persistency service
   */
  public HsqlDatabaseTransaction(DatabasePersistencyService _database)
  {
    super(_database);
    // Installs a fresh recording on this thread. Triggers recorded before this transaction are
    // dropped.
    HsqlTriggerExecution.startRecordingPendingTriggers();
  }

  @Override
  public void commitTransaction() throws PersistencyException
  {
    if (HsqlTriggerExecution.hasPendingTriggers())
    {
      // Pending triggers run on this transaction's connection before commit, so their changes
      // commit or fail together with it.
      HsqlTriggerExecution.executePendingTriggers(getDbConnection());
    }
    super.commitTransaction();
  }
  
  @Override
  public void rollbackTransaction() throws PersistencyException
  {
    // Cleared so triggers fired by rolled-back changes never run later.
    HsqlTriggerExecution.clearPendingTriggers();
    super.rollbackTransaction();
  }


}
