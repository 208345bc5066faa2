/*
 * Protocol of the preview server. listenTo and navigateTo arrive as notifications that expect no
 * reply.
 */
package ch.veltavan.ivy.dialog.preview.server.protocol;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

public interface PreviewServer {

  /**
   * The websocket path the startup listener registers the preview endpoint under.
   */
  public static final String IVY_HD_PREVIEW_LSP = "/ivy-hd-preview-lsp";

  void connect(PreviewClient client);

  void disconnect();

  @JsonNotification
  void listenTo(String url);

  @JsonNotification
  void navigateTo(NavigationArgs navigationArgs);

  record NavigationArgs(String url, String id) {
  }
}
