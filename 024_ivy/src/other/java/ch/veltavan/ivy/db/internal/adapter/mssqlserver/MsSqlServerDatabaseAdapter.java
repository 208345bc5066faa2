package ch.veltavan.ivy.db.internal.adapter.mssqlserver;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/** {@link ch.veltavan.ivy.db.IDatabaseAdapter IDatabaseAdapter} implementation for Microsoft SQL Server database management system. */
public class MsSqlServerDatabaseAdapter extends DefaultDatabaseAdapter {

  /** Internal constructor, see {@link ch.veltavan.db.jdbc.DatabaseProduct#MICROSOFT_SQL_SERVER DatabaseProduct.MICROSOFT_SQL_SERVER}.  */
  public MsSqlServerDatabaseAdapter() {
    super(DatabaseProduct.MICROSOFT_SQL_SERVER);
  }
  
  /**
   * Runs once per connection, after the base setup has opened it. The date format setting stays in
   * effect for that session.
   */
  @Override
  protected void initialize(Connection _connection) throws SQLException {
    super.initialize(_connection);
    // use a fixed year-month-day order for date literals
    // perform this only once per connection
    Statement stat = getConnection().createStatement();
    try {
      stat.execute("SET DATEFORMAT ymd");
    }
    finally {
      stat.close();
    }
  }

  /**
   * Supports every type except IDENTITY variants and the VARCHAR-reported SYSNAME. Unlike MySQL,
   * it does not consult the default rules.
   */
  @Override
  protected boolean isTypeSupported(int type, String typeName) {
    // Upper-casing makes the IDENTITY and SYSNAME checks case-insensitive.
    typeName = typeName.toUpperCase();
    if  (typeName.endsWith(" IDENTITY")) {
      // goto fallback defined in convertTypeName
      return false;
    }
    switch (type) {
      case java.sql.Types.VARCHAR:
        return !"SYSNAME".equals(typeName);
    }

    return true;
  }
  
  /**
   * Converts type name of type id.
   * @see ch.veltavan.ivy.db.IDatabaseAdapter#convertTypeName(int, String)
   */
  @Override
  public String convertTypeName(int typeId, String typeName) {
    // "numeric identity" maps to "numeric() identity" only if that type was registered. Otherwise
    // the default conversion applies. DECIMAL is handled the same way.
    if (typeId == java.sql.Types.NUMERIC) {
      if (typeName.equalsIgnoreCase("numeric identity")) {
        if (hasType(typeId, "numeric() identity")) {
          return "numeric() identity";
        }        
	    }
    }
    else if (typeId == java.sql.Types.DECIMAL) {
      if (typeName.equalsIgnoreCase("decimal identity")) {
        if (hasType(typeId, "decimal() identity")) {
          return "decimal() identity";
        }        
	    }
    }
    return super.convertTypeName(typeId, typeName);
  }

}
