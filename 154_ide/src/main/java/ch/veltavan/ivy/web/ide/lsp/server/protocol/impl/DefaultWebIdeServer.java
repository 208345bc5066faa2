/*
 * Delegates everything to one animation follower: connect starts it with the client and the socket
 * context's security context, disconnect stops it, and incoming animation settings are stored on
 * it.
 */
package ch.veltavan.ivy.web.ide.lsp.server.protocol.impl;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeClient;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeServer;
import ch.veltavan.ivy.web.ide.workspace.AnimationSettings;

public class DefaultWebIdeServer implements WebIdeServer {

  /**
   * Built with the server; its constructor registers the shared engine event listener the first
   * time any follower is created.
   */
  private final WebIdeAnimationFollower animationFollower = new WebIdeAnimationFollower();

  @Override
  public void connect(WebIdeClient webIdeClient, ServerWebSocketEndpointContext wsContext) {
    animationFollower.start(webIdeClient, wsContext.securityContext());
  }

  @Override
  public void disconnect() {
    animationFollower.stop();
  }

  @Override
  public void animationSettings(AnimationSettings setting) {
    animationFollower.setSettings(setting);
  }
}
