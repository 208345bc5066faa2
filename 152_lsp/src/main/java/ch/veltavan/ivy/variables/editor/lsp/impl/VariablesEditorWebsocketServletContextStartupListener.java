/*
 * Registers the variables editor at startup: the returned listener binds the IVY_VARIABLES_LSP
 * path to a factory that builds a VariableEditorServerWebSocketEndpoint from the endpoint context
 * it is given.
 */
package ch.veltavan.ivy.variables.editor.lsp.impl;

import ch.veltavan.ivy.lsp.websocket.editor.EditorServletContextStartupListener;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;
import ch.veltavan.ivy.variables.editor.lsp.VariablesEditorServer;

public class VariablesEditorWebsocketServletContextStartupListener implements EditorServletContextStartupListener {
  
	@Override
	public ServerWebsocketServletContextListener listener() {
		return new ServerWebsocketServletContextListener(VariablesEditorServer.IVY_VARIABLES_LSP, VariableEditorServerWebSocketEndpoint::new);
	}
}
