/*
 * Adds the websocket context listener only when the LSP startup helper enables it for this
 * context; otherwise the endpoint is never registered.
 */
package ch.veltavan.ivy.xhtml.lsp.websocket;

import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

public class XhtmlWebsocketServletConextStartupListener implements ServletContextStartupListener
{
  @Override
  public void onStartup(ServletContext ctx)
  {
    if (ServletContextLSPStartupHelper.shouldEnable(ctx))
    {
      ctx.addListener(new XhtmlWebsocketContextListener());
    }
  }
}
