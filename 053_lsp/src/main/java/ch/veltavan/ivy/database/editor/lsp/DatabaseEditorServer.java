/*
 * JSON-RPC service of the database editor: a data request for configuration names per project, a
 * delegated meta service, and an import that generates artifacts for chosen tables. Import
 * problems come back as CreationError entries naming the artifact type, table and message, not as
 * a failed future.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.database.editor.lsp.meta.DatabaseEditorMeta;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface DatabaseEditorServer extends EditorServer {

  String IVY_DATABASE_EDITOR_LSP = "/ivy-database-lsp";

  @JsonRequest
  CompletableFuture<DatabaseData> data(DatabaseEditorDataContext context);

  @JsonDelegate
  public DatabaseEditorMeta meta();

  public record CreationError(
          @JsonProperty
          ImportOptions type,
          @JsonProperty
          String name,
          @JsonProperty
          String message
      ) {
          
  }
  
  @JsonRequest  
  CompletableFuture<java.util.List<CreationError>> importFromDatabase(DatabaseImportCreationArgs args);
}
