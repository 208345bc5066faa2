/*
 * Re-encrypts one password column of one table. doConversion selects the key and password of every
 * row, or only of rows whose filter column equals the filter value when one is set. It then
 * decodes each value and encodes it again, writing the result back by primary key with a separate
 * UPDATE. Subclasses only supply the Table that says where the passwords live; its class name and
 * version also go to the superclass constructor.
 */
package ch.veltavan.ivy.persistence.db.contentconversion;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyService;
import ch.veltavan.ivy.persistence.db.IDatabaseConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AbstractUpgradePasswordEncryptionConversion extends AbstractDatabaseContentConversion
{
  /**
   * Table, columns and optional filter to convert; fixed for the lifetime of the conversion.
   */
  private Table table;

  public AbstractUpgradePasswordEncryptionConversion(DatabasePersistencyService databasePersistencyService, Table table)
  {
    super(databasePersistencyService, table.className, table.latestVersion);
    this.table = table;
  }

  @Override
  protected void doConversion(IPersistentTransaction transaction, IDatabaseConnection connection) throws SQLException
  {
    // Column 1 is the primary key and column 2 the stored password, the order read back by
    // getLong(1) and getString(2) below.
    String sql = 
      "SELECT " + quote(table.primaryKeyColumnName) + ", " +
          quote(table.columnName) +
      " FROM " + quote(table.tableName);
    if (table.filterColumnName != null)
    {
      sql += " WHERE " + quote(table.filterColumnName) + " = ?";      
    }
    
    try (PreparedStatement preparedStatement = connection.getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_UPDATABLE))
    {
      // Bound only when the WHERE clause was appended, so the statement never has an unbound or
      // surplus parameter.
      if (table.filterColumnName != null){
        preparedStatement.setObject(1, table.filterValue);
      }
      try (ResultSet rs = preparedStatement.executeQuery();)
      {
        // Each row is updated as soon as it is read, while the select's result set is still open
        // on the same connection.
        while (rs.next())
        {
          String convertedPassword = convert(transaction, rs.getString(2));
          updateRow(connection, rs.getLong(1), convertedPassword);
        }
      }
    }
  }

  /**
   * Writes one value by primary key; a new statement is prepared and closed for each row.
   */
  private void updateRow(IDatabaseConnection connection, long id, String value) throws SQLException
  {
    String sql = "UPDATE " + quote(table.tableName) +
        " SET " + quote(table.columnName) + "= ?" +
        " WHERE " + quote(table.primaryKeyColumnName) + " = ?";
    try (PreparedStatement preparedStatement = connection.getConnection().prepareStatement(sql))
    {
      preparedStatement.setString(1, value);
      preparedStatement.setLong(2, id);
      preparedStatement.executeUpdate();
    }
  }

  /**
   * The clear text stays the same; only its stored form changes, from the inherited decode to the
   * service's encode.
   */
  private String convert(IPersistentTransaction transaction, String passwordOldEncrypted)
  {
    String passwordClearText = decode(transaction, passwordOldEncrypted);
    String passwordNewEncrypted = encode(transaction, passwordClearText);
    return passwordNewEncrypted;
  }

  private String encode(IPersistentTransaction transaction, String passwordClearText)
  {
    // The third argument is fixed at 200 for every table converted through this class.
    return persistencyService.encode(transaction, passwordClearText, 200);
  }

  protected static class Table
  {
    private String className;
    private String tableName;
    private String columnName;
    private String filterColumnName;
    private Object filterValue;
    public String primaryKeyColumnName;
    private int latestVersion;

    Table(String className, String primaryKeyColumnName, String columnName, int latestVersion)
    {
      // Without a filter column every row of the table is converted.
      this(className, primaryKeyColumnName, columnName, latestVersion, null, null);
    }
    
    Table(String className, String primaryKeyColumnName, String columnName, int latestVersion, String filterColumnName, Object filterValue)
    {
      this.className = className;
      this.primaryKeyColumnName = primaryKeyColumnName;
      // The physical table name is the class name prefixed with IWA_, e.g. ExternalDatabase
      // becomes IWA_ExternalDatabase.
      this.tableName = "IWA_" + className;
      this.columnName = columnName;
      this.latestVersion = latestVersion;
      this.filterColumnName = filterColumnName;
      this.filterValue = filterValue;
    }
  }
}
