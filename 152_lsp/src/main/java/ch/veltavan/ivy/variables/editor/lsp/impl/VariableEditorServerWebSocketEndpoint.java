/*
 * Websocket endpoint that creates a new VariablesEditorServerImpl for each endpoint instance and
 * talks to a VariablesEditorClient proxy. configure keeps the base launcher setup and then adds
 * the enum handling from EnumAdapter to Gson.
 */
package ch.veltavan.ivy.variables.editor.lsp.impl;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServerWebsocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.lsp.websocket.json.EnumAdapter;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorClient;

import org.eclipse.lsp4j.jsonrpc.Launcher;

public class VariableEditorServerWebSocketEndpoint
    extends EditorServerWebsocketEndpoint<VariablesEditorServerImpl, VariablesEditorClient> {

  public VariableEditorServerWebSocketEndpoint(ServerWebSocketEndpointContext context) {
    super(new VariablesEditorServerImpl(), VariablesEditorClient.class, context);
  }

  @Override
  protected void configure(Launcher.Builder<VariablesEditorClient> builder) {
    // Calling super first keeps the base settings; the enum configuration is layered on top of
    // them.
    super.configure(builder);
    builder.configureGson(EnumAdapter::configureEnum);
  }
}
