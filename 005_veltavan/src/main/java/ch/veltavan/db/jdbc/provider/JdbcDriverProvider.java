package ch.veltavan.db.jdbc.provider;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.JdbcDriver;
import ch.veltavan.db.jdbc.provider.JdbcDriversProvider.OpenResult;

/**
 * Provides one {@link JdbcDriver}: loads its class and opens connections with it.
 */
public interface JdbcDriverProvider
{
  JdbcDriver driver();

  /**
   * @return true if the driver class could be loaded
   */
  boolean load();

  /**
   * @return the opened connection or the error that prevented it
   */
  OpenResult open(DatabaseConnectionConfiguration config);
}
