package ch.veltavan.ivy.lsp.websocket.editor;

/**
 * Local side of an editor's JSON-RPC connection; its requests are declared by the editor's own
 * interface.
 */
public interface EditorServer {
}
