/*
 * Adds a notification that asks the editor client to select the form element with the given id.
 */
package ch.veltavan.ivy.dialog.form.lsp.server.protocol;

import ch.veltavan.ivy.lsp.websocket.editor.EditorClient;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

public interface FormClient extends EditorClient
{
  @JsonNotification
  void selectElement(String elementId);
}
