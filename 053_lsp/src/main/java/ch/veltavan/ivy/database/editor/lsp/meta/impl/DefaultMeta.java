/*
 * Serves the meta requests. Each method builds a DatabaseSelection from the request context on the
 * calling thread, then runs the DatabaseDataIO read inside CompletableFuture.supplyAsync, which
 * uses the common fork-join pool. Exceptions from DatabaseSelection.of are thrown directly to the
 * caller, while exceptions inside the supplier complete the returned future exceptionally.
 */
package ch.veltavan.ivy.database.editor.lsp.meta.impl;

import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorDBContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorTableContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableData;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableInfoData;
import ch.veltavan.ivy.database.editor.lsp.impl.DatabaseDataIO;
import ch.veltavan.ivy.database.editor.lsp.impl.DatabaseSelection;
import ch.veltavan.ivy.database.editor.lsp.meta.DatabaseEditorMeta;

import java.util.concurrent.CompletableFuture;

public class DefaultMeta implements DatabaseEditorMeta {

  @Override
  public CompletableFuture<DatabaseTableInfoData> databaseTableInfo(DatabaseEditorDBContext context) {
    DatabaseSelection selection = DatabaseSelection.of(context);
    // The database name, the selection and the context's requested table names are passed through
    // unchanged to the data read.
    return CompletableFuture.supplyAsync(() -> DatabaseDataIO.supplyDatabaseData(context.databaseName(), selection,
            context.tableNames()));
  }

  @Override
  public CompletableFuture<DatabaseTableData> databaseTableNames(DatabaseEditorTableContext context) {
    DatabaseSelection selection = DatabaseSelection.of(context);
    return CompletableFuture.supplyAsync(() -> DatabaseDataIO.supplyDatabaseTableData(context.databaseName(), selection));
  }
}
