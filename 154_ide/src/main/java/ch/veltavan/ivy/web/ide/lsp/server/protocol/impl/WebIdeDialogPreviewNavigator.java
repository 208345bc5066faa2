/*
 * Shared base for the web IDE preview navigators, supplying the lookup of the web IDE clients for
 * a dialog.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol.impl;

import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.preview.navigate.spi.DialogPreviewNavigator;
import ch.veltavan.ivy.lsp.websocket.endpoint.ClientWebSocketRepository;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeClient;

import java.util.List;

public interface WebIdeDialogPreviewNavigator extends DialogPreviewNavigator {

  /**
   * Builds an endpoint context from the dialog's application security context and the current
   * session, then asks the repository for WebIdeClient endpoints under it; an empty list makes
   * both navigators decline.
   */
  default List<WebIdeClient> clientsOf(IUserDialog userDialog) {
    var securityContext = userDialog.getProcessModelVersion().getApplication().getSecurityContext();
    var ctx = new ServerWebSocketEndpointContext(securityContext, ISession.current());
    return ClientWebSocketRepository.clientsOf(ctx, WebIdeClient.class);
  }
}
