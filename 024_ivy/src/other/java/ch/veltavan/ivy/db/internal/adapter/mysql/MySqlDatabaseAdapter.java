package ch.veltavan.ivy.db.internal.adapter.mysql;

import ch.veltavan.db.jdbc.DatabaseProduct;
import ch.veltavan.ivy.db.ITypeInfo;
import ch.veltavan.ivy.db.internal.adapter.DefaultDatabaseAdapter;
import ch.veltavan.ivy.db.internal.adapter.TableInfo;

import java.sql.SQLException;

/**
 * {@link ch.veltavan.ivy.db.IDatabaseAdapter IDatabaseAdapter} implementation for the MySQL database management system.
 *
 */
public class MySqlDatabaseAdapter extends DefaultDatabaseAdapter {
  
  /** Internal constructor, see {@link ch.veltavan.db.jdbc.DatabaseProduct#MYSQL DatabaseProduct.MYSQL}.  */
  public MySqlDatabaseAdapter() {
    super(DatabaseProduct.MYSQL);
  }
  
  @Override
  protected TableInfo createTableInfo() {
    return new MySqlTableInfo();
  }
  
  /**
   * ENUM and SET are rejected only when reported as VARCHAR. All other cases follow the default
   * rules.
   */
  @Override
  protected boolean isTypeSupported(int type, String typeName) {
    switch (type) {
      case java.sql.Types.VARCHAR:
        // ENUM and SET are not supported
        return !("ENUM".equalsIgnoreCase(typeName) ||
                 "SET".equalsIgnoreCase(typeName) ||
                 false);
    }
    return super.isTypeSupported(type, typeName);
  }

  /**
   * Converts type id, when type id is undefined or type name doesn't match type id.
   * @see ch.veltavan.ivy.db.IDatabaseAdapter#convertType(int, String)
   */
  @Override
  public int convertType(int type, String typeName) {
    // JDBC-IDs don't distinguish sub types of Blob Types...
    if (type == java.sql.Types.LONGVARCHAR && typeName.equalsIgnoreCase("MEDIUMBLOB")) {
      return java.sql.Types.CLOB;
    }
    if (type == java.sql.Types.LONGVARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
      return java.sql.Types.CLOB;
    }
    if (type == java.sql.Types.VARCHAR && typeName.equalsIgnoreCase("TINYBLOB")) {
      return java.sql.Types.CLOB;
    }
    
    if (typeName.toUpperCase().endsWith("BLOB")) {
      return java.sql.Types.BLOB;
    }
    if (typeName.toUpperCase().endsWith("TEXT")) {
      return java.sql.Types.CLOB;
    }
    // ENUM and SET become OTHER whatever id was reported.
    if (typeName.equalsIgnoreCase("ENUM")) {
      return java.sql.Types.OTHER;
    }
    if (typeName.equalsIgnoreCase("SET")) {
      return java.sql.Types.OTHER;
    }
    return type;
  }

  /**
   * Converts type name of type id.
   * @see ch.veltavan.ivy.db.IDatabaseAdapter#convertTypeName(int, String)
   */
  @Override
  public String convertTypeName(int typeId, String typeName) {
    if (typeId == java.sql.Types.LONGVARCHAR && typeName.equalsIgnoreCase("MEDIUMBLOB")) {
      return "MEDIUMTEXT";
    }
    if (typeId == java.sql.Types.LONGVARCHAR && typeName.equalsIgnoreCase("VARCHAR")) {
      return "TEXT";
    }
    if (typeId == java.sql.Types.VARCHAR && typeName.equalsIgnoreCase("TINYBLOB")) {
      return "TINYTEXT";
    }
    if (typeId == java.sql.Types.BIT && typeName.equalsIgnoreCase("TINYINT")) {
      // a TINYINT reported as BIT type is named BIT
      return "BIT";
    }
    
    // This match is case-sensitive. "INTEGER UNSIGNED" becomes "INTEGER" here and then "INT"
    // below.
    if (typeName.endsWith(" UNSIGNED")) {
      // cut this runtime dependent booster keyword
      typeName = typeName.substring(0, typeName.length() - " UNSIGNED".length()); 
    }
    if (typeName.equalsIgnoreCase("INTEGER")) {
      // use INT instead of INTEGER
      return "INT";
    }
    if (typeId == java.sql.Types.BINARY && typeName.equalsIgnoreCase("CHAR")) {
      // CHAR reported for a binary type is BINARY
      return "BINARY";
    }
    if (typeId == java.sql.Types.VARBINARY && typeName.equalsIgnoreCase("VARCHAR")) {
      // VARCHAR reported for a binary type is VARBINARY
      return "VARBINARY";
    }
    // Unmatched names are returned unchanged, with no case change.
    return typeName;
  }

  /**
   * Runs after the default type setup, so a DATE entry reported by the driver can be copied.
   */
  @Override
  protected void initializeTypes() throws SQLException {
    super.initializeTypes();

    // add the YEAR type if it is not reported
    if (!hasType(java.sql.Types.DATE, "YEAR")) {
      // same attributes as DATE type
      ITypeInfo typeInfo = getType(java.sql.Types.DATE, "DATE");
      assert typeInfo != null : "DATE is not defined";
      addType(java.sql.Types.DATE, "YEAR", typeInfo.getSearchable());
    }
  }

  

}
