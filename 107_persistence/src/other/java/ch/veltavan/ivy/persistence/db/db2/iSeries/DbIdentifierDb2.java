package ch.veltavan.ivy.persistence.db.db2.iSeries;

import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.DbIdentifier;

/**
 * {@link DbIdentifier} implementation for database DB2.
 */
public class DbIdentifierDb2 extends DbIdentifier
{

  /**
   * @param _database database persistency service to use
   */
  public DbIdentifierDb2(DatabasePersistencyService _database)
  {
    super(_database);
    // Overrides the inherited query so the identifier row stays exclusively locked. Two
    // transactions therefore cannot read the same value before incrementing it.
    SELECT_INCR_SQL = "SELECT IdentifierName, IdentifierValue FROM IWA_Identifier WHERE IdentifierName = ? FOR UPDATE WITH RS USE AND KEEP EXCLUSIVE LOCKS";
  }
}
