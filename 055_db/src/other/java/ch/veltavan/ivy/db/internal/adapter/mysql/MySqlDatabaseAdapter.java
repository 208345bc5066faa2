/*
 * Adapts the default adapter to MySQL. It supplies MySqlTableInfo, treats ENUM and SET as
 * unsupported strings, and maps driver-reported type codes and names to the ones MySQL uses. It
 * also registers YEAR as a DATE type when the driver omits it. convertType and convertTypeName
 * handle the same three driver-specific LONGVARCHAR and VARCHAR cases in parallel, so the changed
 * code and the changed name stay consistent.
 */
package ch.veltavan.ivy.db.internal.adapter.mysql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.adapter.ITypeInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

import java.sql.SQLException;
import java.sql.Types;

/**
 * MySQL database adapter.
 *
 */
public class MySqlDatabaseAdapter extends DefaultDatabaseAdapter
{

  /**
   * Constructor.
   */
  public MySqlDatabaseAdapter()
  {
    super(DatabaseProduct.MYSQL);
  }

  @Override
  protected TableInfo createTableInfo()
  {
    return new MySqlTableInfo();
  }

  @Override
  protected boolean isTypeSupported(int type, String typeName)
  {
    switch (type)
    {
      case Types.VARCHAR:
        if ("ENUM".equalsIgnoreCase(typeName)
                || "SET".equalsIgnoreCase(typeName))
        {
          return false;
        }
        return true;
      default:
        return super.isTypeSupported(type, typeName);
    }
  }

  @Override
  public int convertType(int type, String typeName)
  {
    // These three specific checks must come before the suffix checks: TINYBLOB reported as VARCHAR
    // yields CLOB here, whereas the BLOB suffix test below would yield BLOB.
    if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("MEDIUMBLOB"))
    {
      return Types.CLOB;
    }

    if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("VARCHAR"))
    {
      return Types.CLOB;
    }

    if (type == Types.VARCHAR && typeName.equalsIgnoreCase("TINYBLOB"))
    {
      return Types.CLOB;
    }

    if (typeName.toUpperCase().endsWith("BLOB"))
    {
      return Types.BLOB;
    }
    if (typeName.toUpperCase().endsWith("TEXT"))
    {
      return Types.CLOB;
    }
    // ENUM and SET, which isTypeSupported rejects as VARCHAR, map to OTHER; any remaining type
    // passes through unchanged.
    if (typeName.equalsIgnoreCase("ENUM"))
    {
      return Types.OTHER;
    }
    if (typeName.equalsIgnoreCase("SET"))
    {
      return Types.OTHER;
    }

    return type;
  }

  @Override
  public String convertTypeName(int type, String typeName)
  {
    if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("MEDIUMBLOB"))
    {
      return "MEDIUMTEXT";
    }

    if (type == Types.LONGVARCHAR && typeName.equalsIgnoreCase("VARCHAR"))
    {
      return "TEXT";
    }

    if (type == Types.VARCHAR && typeName.equalsIgnoreCase("TINYBLOB"))
    {
      return "TINYTEXT";
    }

    if (type == Types.BIT && typeName.equalsIgnoreCase("TINYINT"))
    {
      return "BIT";
    }

    // The suffix test is case-sensitive; e.g. INTEGER UNSIGNED loses the suffix here and becomes
    // INT below.
    if (typeName.endsWith(" UNSIGNED"))
    {
      typeName = typeName.substring(0, typeName.length() - " UNSIGNED".length());
    }

    if (typeName.equalsIgnoreCase("INTEGER"))
    {
      return "INT";
    }

    if (type == Types.BINARY && typeName.equalsIgnoreCase("CHAR"))
    {
      return "BINARY";
    }

    if (type == Types.VARBINARY && typeName.equalsIgnoreCase("VARCHAR"))
    {
      return "VARBINARY";
    }

    return typeName;
  }

  @Override
  protected void initializeTypes() throws SQLException
  {
    super.initializeTypes();

    // YEAR is added only when the driver did not report it, and it copies the searchability of the
    // DATE entry.
    if (hasType(Types.DATE, "YEAR"))
    {
      return;
    }
    ITypeInfo ti = getType(Types.DATE, "DATE");
    addType(Types.DATE, "YEAR", ti.getSearchable());
  }
}
