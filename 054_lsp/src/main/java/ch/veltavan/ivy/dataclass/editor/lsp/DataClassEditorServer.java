/*
 * Declares the JSON-RPC surface of the data class editor: requests to load, save and validate a
 * file's data, a fire-and-forget action notification, and two delegates whose methods are reached
 * under their own segments.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.dataclass.editor.lsp.functions.DataClassEditorFunctions;
import ch.veltavan.ivy.dataclass.editor.lsp.meta.DataClassEditorMeta;
import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.lsp.common.validation.ValidationResult;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface DataClassEditorServer extends EditorServer {

  /**
   * Websocket path shared by the endpoint registration and by the action and function
   * repositories, which key their handlers by it.
   */
  String IVY_DATACLASSEDITOR_LSP = "/ivy-data-class-lsp";

  @JsonRequest
  CompletableFuture<DataClassData> data(DataClassEditorDataContext tableContext);

  @JsonRequest
  CompletableFuture<EditorFileContent> saveData(DataClassSaveDataArgs tableSaveDataArgs);

  @JsonRequest
  CompletableFuture<List<ValidationResult>> validate(DataClassEditorDataContext tableContext);

  @JsonDelegate
  DataClassEditorMeta meta();

  @JsonNotification
  void action(DataActionArgs args);

  @JsonDelegate
  DataClassEditorFunctions function();
}
