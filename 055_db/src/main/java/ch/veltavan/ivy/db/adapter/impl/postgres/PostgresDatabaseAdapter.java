/*
 * PostgreSQL database adapter that keeps the default adapter's behaviour except for the schema
 * pattern, which comes from the live connection.
 */
package ch.veltavan.ivy.db.adapter.impl.postgres;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

import java.sql.SQLException;

public class PostgresDatabaseAdapter extends DefaultDatabaseAdapter
{

  public PostgresDatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.POSTGRE_SQL);
  }

  @Override
  public String getSchemaPattern() throws SQLException
  {
    // Narrows the schema pattern to the connection's current schema; any SQLException from
    // getSchema propagates to the caller.
    return connection().getSchema();
  }

}
