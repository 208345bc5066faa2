package ch.veltavan.ivy.db.adapter.impl.mariadb;

import ch.veltavan.db.jdbc.WellKnownDatabaseProduct;
import ch.veltavan.ivy.db.adapter.impl.DefaultDatabaseAdapter;

import java.sql.SQLException;
import java.sql.Types;

public class MariaDbDatabaseAdapter extends DefaultDatabaseAdapter
{
  public MariaDbDatabaseAdapter()
  {
    super(WellKnownDatabaseProduct.MARIADB);
  }

  @Override
  protected boolean isTypeSupported(int type, String name)
  {
    switch(type)
    {
      case Types.VARCHAR:
        // ENUM and SET columns report VARCHAR. Rejecting them here keeps them out of the VARCHAR
        // mapping, and convertType maps both to OTHER.
        return !"ENUM".equalsIgnoreCase(name) && !"SET".equalsIgnoreCase(name);
    }
    return super.isTypeSupported(type, name);
  }
  
  /**
   * @param type the columns type in the database
   * @param name the columns type name in the database
   * @return see {@link Types} for a list of jdbc types
   */
  @Override
  public int convertType(int type, String name)
  {
    // These exact type/name pairs must be checked before the BLOB suffix test below. Otherwise
    // MEDIUMBLOB and TINYBLOB would become BLOB instead of CLOB.
    if (type == Types.LONGVARCHAR && "MEDIUMBLOB".equalsIgnoreCase(name))
    {
      return Types.CLOB;
    }
    if (type == Types.LONGVARCHAR && "VARCHAR".equalsIgnoreCase(name))
    {
      return Types.CLOB;
    }
    if (type == Types.VARCHAR && "TINYBLOB".equalsIgnoreCase(name))
    {
      return Types.CLOB;
    }
    // Any other name ending in BLOB, e.g. LONGBLOB, maps to BLOB whatever type was reported.
    if (name.toUpperCase().endsWith("BLOB"))
    {
      return Types.BLOB;
    }
    if (name.toUpperCase().endsWith("TEXT"))
    {
      return Types.CLOB;
    }
    if ("ENUM".equalsIgnoreCase(name))
    {
      return Types.OTHER;
    }
    if ("SET".equalsIgnoreCase(name))
    {
      return Types.OTHER;
    }
    // Both BIT and BOOLEAN names reported as BOOLEAN end up as BIT.
    if (type == Types.BOOLEAN && "BIT".equalsIgnoreCase(name))
    {
      return Types.BIT;
    }
    if (type == Types.SMALLINT && "TINYINT UNSIGNED".equalsIgnoreCase(name))
    {
      return Types.TINYINT;
    }
    if (type == Types.VARBINARY && "BINARY".equalsIgnoreCase(name))
    {
      return Types.BINARY;
    }
    if (type == Types.BOOLEAN && "BOOLEAN".equalsIgnoreCase(name))
    {
      return Types.BIT;
    }
    return type;
  }
  
  /**
   * @param type the columns type in the database
   * @param name the columns type name in the database
   * @return the columns type name as any value from {@link #getTypeNames()}
   */
  @Override
  public String convertTypeName(int type, String name)
  {
    if (type == Types.LONGVARCHAR && "MEDIUMBLOB".equalsIgnoreCase(name))
    {
      return "MEDIUMTEXT";
    }
    if (type == Types.LONGVARCHAR && "VARCHAR".equalsIgnoreCase(name))
    {
      return "TEXT";
    }
    if (type == Types.VARCHAR && "TINYBLOB".equalsIgnoreCase(name))
    {
      return "TINYTEXT";
    }
    if (type == Types.BIT && "TINYINT".equalsIgnoreCase(name))
    {
      return "BIT";
    }
    // The suffix test is case-sensitive, so 'INT UNSIGNED' becomes 'INT' but 'int unsigned' stays
    // as is. Stripping runs before the INTEGER test, so 'INTEGER UNSIGNED' yields 'INT'.
    if (name.endsWith(" UNSIGNED"))
    {
      name = name.substring(0, name.length() - " UNSIGNED".length());
    }
    if ("INTEGER".equalsIgnoreCase(name))
    {
      return "INT";
    }
    if (type == Types.BINARY && "CHAR".equalsIgnoreCase(name))
    {
      // MySQL/MariaDB has BINARY syntax on char columns
      return "BINARY";
    }
    if (type == Types.VARBINARY && "VARCHAR".equalsIgnoreCase(name))
    {
      // MySQL/MariaDB has BINARY syntax on varchar columns
      return "VARBINARY";
    }
    return name;
  }
  
  /**
   * Initialize the JDBC to Ivy type mappings
   */
  @Override
  protected void initializeTypes() throws SQLException
  {
    super.initializeTypes();
    // The guard keeps YEAR from being registered twice. YEAR columns map to DATE.
    if (!hasType(Types.DATE, "YEAR"))
    {
      addType(Types.DATE, "YEAR");
    }
  }
}
