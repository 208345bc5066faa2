/*
 * Full table descriptions, including columns, read from one database connection.
 */
package ch.veltavan.ivy.database.editor.lsp;

import java.util.List;

public class DatabaseTableInfoData {

  private final String connectionName;
  private final List<DatabaseTable> tables;

  /**
   * Placeholder returned when opening the connection or building the adapter fails; tables that
   * fail one by one are simply left out instead.
   */
  public static DatabaseTableInfoData UNDEFINED = new DatabaseTableInfoData("", List.of());

  public DatabaseTableInfoData(String connectionName, List<DatabaseTable> tables) {
    this.connectionName = connectionName;
    this.tables = tables;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public List<DatabaseTable> getTables() {
    return tables;
  }
}
