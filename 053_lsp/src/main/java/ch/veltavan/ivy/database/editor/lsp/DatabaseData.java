/*
 * Response to a data request: the editor context plus, for each project name, the sorted names of
 * that project's external database configurations.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.FileData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseData extends FileData<DatabaseEditorDataContext> {

  /**
   * Empty placeholder returned when the request context resolves to no project.
   */
  public static final DatabaseData UNDEFINED = new DatabaseData(DatabaseEditorDataContext.UNDEFINED, new HashMap<String, List<String>>());

  private final Map<String, List<String>> databaseNames;

  public DatabaseData(DatabaseEditorDataContext context, Map<String, List<String>> databaseNames) {
    super(context);
    this.databaseNames = databaseNames;
  }

  public Map<String, List<String>> getDatabaseNames() {
    return this.databaseNames;
  }
}
