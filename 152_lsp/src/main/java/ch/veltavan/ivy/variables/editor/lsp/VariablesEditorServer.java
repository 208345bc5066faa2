/*
 * JSON-RPC contract of the variables editor: three requests load, store and validate file content,
 * each answering through a future; meta routes a further group of methods to a delegate object,
 * and action is a one-way notification that never gets a reply.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.lsp.common.protocol.EditorFileContent;
import ch.veltavan.ivy.lsp.websocket.editor.EditorServer;
import ch.veltavan.ivy.variables.editor.lsp.meta.VariablesMeta;
import ch.veltavan.ivy.variables.editor.lsp.validation.VariablesValidationResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface VariablesEditorServer extends EditorServer {
  /**
   * Websocket path that the startup listener binds and that the action repository is keyed by.
   */
  String IVY_VARIABLES_LSP = "/ivy-variables-lsp";

  @JsonRequest
  CompletableFuture<VariablesData> data(VariablesEditorDataContext context);

  @JsonRequest
  CompletableFuture<EditorFileContent> saveData(VariablesSaveDataArgs params);

  @JsonRequest
  CompletableFuture<List<VariablesValidationResult>> validate(VariablesEditorDataContext context);

  @JsonDelegate
  VariablesMeta meta();

  @JsonNotification
  void action(VariablesActionArgs args);
}
