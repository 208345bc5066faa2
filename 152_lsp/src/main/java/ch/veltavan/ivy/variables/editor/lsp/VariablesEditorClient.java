/*
 * Client side of the variables editor connection; it adds no methods to EditorClient.
 */
package ch.veltavan.ivy.variables.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

public interface VariablesEditorClient extends EditorClient {
	
}
