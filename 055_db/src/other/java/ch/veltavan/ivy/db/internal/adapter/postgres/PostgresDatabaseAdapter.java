/*
 * PostgreSQL adapter that keeps the default behaviour, except that the schema pattern comes from
 * the connection's current schema.
 */
package ch.veltavan.ivy.db.internal.adapter.postgres;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

import java.sql.SQLException;

public class PostgresDatabaseAdapter extends DefaultDatabaseAdapter
{
  public PostgresDatabaseAdapter()
  {
    super(DatabaseProduct.POSTGRE_SQL);
  }

  @Override
  public String getSchemaPattern() throws SQLException
  {
    return getConnection().getSchema();
  }

}
