/*
 * Database editor client; adds nothing to the generic editor client.
 */
package ch.veltavan.ivy.database.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

public interface DatabaseEditorClient extends EditorClient {}
