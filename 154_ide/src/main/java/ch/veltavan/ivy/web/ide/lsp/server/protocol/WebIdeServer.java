/*
 * Server side of the web IDE protocol: connect and disconnect bracket a client session, and the
 * one JSON notification delivers animation settings from the client.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.web.ide.workspace.AnimationSettings;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

public interface WebIdeServer {

  void connect(WebIdeClient webIdeClient, ServerWebSocketEndpointContext wsContext);

  void disconnect();

  @JsonNotification
  void animationSettings(AnimationSettings setting);
  
}
