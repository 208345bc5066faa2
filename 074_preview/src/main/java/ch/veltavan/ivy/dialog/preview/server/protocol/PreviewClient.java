/*
 * Callback to a connected preview, sent as a notification that expects no reply.
 */
package ch.veltavan.ivy.dialog.preview.server.protocol;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

public interface PreviewClient
{
  @JsonNotification
  void refresh();
}
