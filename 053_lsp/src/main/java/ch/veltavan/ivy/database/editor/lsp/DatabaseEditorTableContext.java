/*
 * Identifies a project file by app, pmv and file, plus one database name but no table selection.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

public record DatabaseEditorTableContext(String app, String pmv, String file, String databaseName) implements FileContextProvider {

  public static final DatabaseEditorTableContext UNDEFINED = new DatabaseEditorTableContext("", "", "", "");
}
