/*
 * Adds a websocket context listener only when LSP is enabled for the context. That listener gets
 * the endpoint constructor as its factory and gets cleanup as its teardown callback.
 */
package ch.veltavan.ivy.dialog.preview.server.websocket;

import ch.veltavan.ivy.dialog.preview.DialogResourceChangedListener;
import ch.veltavan.ivy.dialog.preview.server.protocol.PreviewServer;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;
import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

/**
 * Registers the dialog preview websocket endpoint if the {@link ServletContextLSPStartupHelper} enables the LSP for
 * the given servlet context.
 */
public class PreviewWebsocketServletConextStartupListener implements ServletContextStartupListener
{
  @Override
  public void onStartup(ServletContext ctx)
  {
    if (ServletContextLSPStartupHelper.shouldEnable(ctx))
    {
      ctx.addListener(new ServerWebsocketServletContextListener(
              PreviewServer.IVY_HD_PREVIEW_LSP,
              PreviewWebSocketEndpoint::new, this::cleanup));
    }
  }

  private void cleanup()
  {
    // Goes through listener(), so if no instance exists yet, it first builds one with a watcher
    // and then stops it. Either way, both static fields end up null.
    DialogResourceChangedListener.listener().cleanup();
  }
}
