/*
 * Marker type for the CMS editor's client side; it adds nothing to EditorClient.
 */
package ch.veltavan.ivy.cms.editor.lsp;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

public interface CmsEditorClient extends EditorClient
{
}
