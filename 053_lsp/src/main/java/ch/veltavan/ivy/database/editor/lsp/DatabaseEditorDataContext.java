/*
 * Minimal context identifying a file by its app, pmv and file values; the two of factories narrow
 * the richer database and table contexts down to these three fields, dropping database and table
 * names.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.context.FileContextProvider;

public record DatabaseEditorDataContext(String app, String pmv, String file) implements FileContextProvider {

	public static final DatabaseEditorDataContext UNDEFINED = new DatabaseEditorDataContext("", "", "");

	public static DatabaseEditorDataContext of(DatabaseEditorDBContext ctx){
		return new DatabaseEditorDataContext(ctx.app(),ctx.pmv(),ctx.file());
	}

	public static DatabaseEditorDataContext of(DatabaseEditorTableContext ctx){
		return new DatabaseEditorDataContext(ctx.app(),ctx.pmv(),ctx.file());
	}

}
