/*
 * Names of the tables read from one database connection.
 */
package ch.veltavan.ivy.database.editor.lsp;

import java.util.List;

public class DatabaseTableData {

  private final String connectionName;
  private final List<String> tables;

  /**
   * Placeholder with an empty name and no tables, returned when reading the tables fails with an
   * SQLException.
   */
  public static DatabaseTableData UNDEFINED = new DatabaseTableData("", List.of());

  public DatabaseTableData(String connectionName, List<String> tables) {
    this.connectionName = connectionName;
    this.tables = tables;
  }

  public String getConnectionName() {
    return connectionName;
  }

  public List<String> getTables() {
    return tables;
  }
}
