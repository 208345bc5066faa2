/*
 * Client-side endpoint type for the data class editor; it adds nothing to the generic editor
 * client.
 */
package ch.veltavan.ivy.dataclass.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

public interface DataClassEditorClient extends EditorClient {}
