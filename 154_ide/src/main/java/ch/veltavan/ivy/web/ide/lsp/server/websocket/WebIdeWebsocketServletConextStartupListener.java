package ch.veltavan.ivy.web.ide.lsp.server.websocket;

import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

/**
 * Uses servlet context listener to add the web IDE LSP web socket endpoint.
 */
public class WebIdeWebsocketServletConextStartupListener implements ServletContextStartupListener
{
  @Override
  public void onStartup(ServletContext ctx)
  {
    // The listener is added only when the helper enables LSP for this context. Otherwise the
    // endpoint is never registered.
    if (ServletContextLSPStartupHelper.shouldEnable(ctx))
    {
      ctx.addListener(new WebIdeWebsocketContextListener());
    }
  }
}
