/*
 * Declares the lsp4j JSON-RPC service for the "meta" segment, exposing "meta/databaseTableNames"
 * and "meta/databaseTableInfo", each answered with a CompletableFuture. SEGMENT repeats the
 * annotation's string and has to stay equal to it.
 */
package ch.veltavan.ivy.database.editor.lsp.meta;

import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorDBContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseEditorTableContext;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableData;
import ch.veltavan.ivy.database.editor.lsp.DatabaseTableInfoData;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("meta")
public interface DatabaseEditorMeta {

  String SEGMENT = "meta";

  @JsonRequest
  CompletableFuture<DatabaseTableData> databaseTableNames(DatabaseEditorTableContext context);

  @JsonRequest
  CompletableFuture<DatabaseTableInfoData> databaseTableInfo(DatabaseEditorDBContext context);

}
