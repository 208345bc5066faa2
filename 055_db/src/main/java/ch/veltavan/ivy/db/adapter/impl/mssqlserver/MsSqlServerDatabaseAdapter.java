package ch.veltavan.ivy.db.adapter.impl.mssqlserver;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

public class MsSqlServerDatabaseAdapter extends DefaultDatabaseAdapter
{
  public MsSqlServerDatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.MICROSOFT_SQL_SERVER);
  }
  
  @Override
  public void initialize(Connection connection) throws SQLException
  {
    super.initialize(connection);
    
    // Uses connection() after super.initialize has set it up. ymd makes string dates read in
    // year-month-day order.
    try (Statement statement = connection().createStatement()) 
    {
      statement.execute("SET DATEFORMAT ymd");
    }
  }
  
  @Override
  protected boolean isTypeSupported(int type, String name)
  {
    // Upper-casing first makes both the IDENTITY suffix test and the SYSNAME test
    // case-insensitive.
    name = name.toUpperCase();
    if (name.endsWith(" IDENTITY"))
    {
      // if we have an identity, we want to use a "normal" number        
      return false;
    }

    switch(type)
    {
      case Types.VARCHAR:
        return !"SYSNAME".equals(name);
    }
    // Every other type is accepted without consulting the default rules.
    return true;
  }

  /**
   * @param type the columns type in the database
   * @param name the columns type name in the database
   * @return the columns type name as any value from {@link #getTypeNames()}
   */
  @Override
  public String convertTypeName(int type, String name)
  {
    if (type == Types.NUMERIC)
    {
      // Maps only when that identity name is registered. Otherwise the default conversion applies.
      if ("numeric identity".equalsIgnoreCase(name) && hasType(type, "numeric() identity"))
      {
        return "numeric() identity";
      }
    }
    else if (type == Types.DECIMAL)
    {
      if ("decimal identity".equalsIgnoreCase(name) && hasType(type, "decimal() identity"))
      {
        return "decimal() identity";
      }
    }
    return super.convertTypeName(type, name);
  }
}
