/*
 * Adapts the default adapter to Microsoft SQL Server. After base initialization it sets the
 * session date format, it treats IDENTITY and SYSNAME variants as unsupported, and it maps plain
 * numeric or decimal identity names to their parameterized form when such a type is registered.
 */
package ch.veltavan.ivy.db.internal.adapter.mssqlserver;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Microsoft SQL server adapter.
 *
 */
public class MsSqlServerDatabaseAdapter extends DefaultDatabaseAdapter
{
  /**
   * Constructor.
   */
  public MsSqlServerDatabaseAdapter()
  {
    super(DatabaseProduct.MICROSOFT_SQL_SERVER);
  }

  @Override
  public void initialize(Connection dbConnection) throws SQLException
  {
    // getConnection() is used right after this call, so the base setup runs first; SET DATEFORMAT
    // ymd makes the connection read date literals as year-month-day.
    super.initialize(dbConnection);
    // initialize a date format
    try (Statement stat = getConnection().createStatement())
    {
      stat.execute("SET DATEFORMAT ymd");
    }
  }

  @Override
  protected boolean isTypeSupported(int type, String typeName)
  {
    typeName = typeName.toUpperCase();

    if (typeName.endsWith(" IDENTITY"))
    {
      return false;
    }

    // This switch never defers to super: every type not rejected above counts as supported.
    switch (type)
    {
      case Types.VARCHAR:
        return !"SYSNAME".equals(typeName);
      default:
        return true;
    }
  }

  @Override
  public String convertTypeName(int type, String typeName)
  {
    if (type == Types.NUMERIC)
    {
	if (typeName.equalsIgnoreCase("numeric identity"))
	  {
        // Example: numeric identity becomes numeric() identity only if that name is registered for
        // NUMERIC; otherwise the base conversion decides.
        if (hasType(type, "numeric() identity"))
        {
	      return "numeric() identity";
        }      
      }
    }
    else if (type == Types.DECIMAL)
    {
      if (typeName.equalsIgnoreCase("decimal identity"))
      {
        if (hasType(type, "decimal() identity"))
        {
	  return "decimal() identity";
        }      
      }
    }

    return super.convertTypeName(type, typeName);
  }
}
