package ch.veltavan.ivy.lsp.websocket.editor;

/**
 * Remote side of an editor's JSON-RPC connection; its notifications are declared by the editor's own
 * interface.
 */
public interface EditorClient {
}
