/*
 * Identifies a project file by app, pmv and file, together with one database name and a list of
 * that database's table names.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

import java.util.List;

public record DatabaseEditorDBContext(String app, String pmv, String file, String databaseName, List<String> tableNames) implements FileContextProvider {

	public static final DatabaseEditorDBContext UNDEFINED = new DatabaseEditorDBContext("", "", "", "", List.of());

}
