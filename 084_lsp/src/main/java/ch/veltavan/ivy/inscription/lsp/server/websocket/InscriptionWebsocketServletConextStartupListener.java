/*
 * Registers InscriptionWebsocketContextListener on the servlet context at startup, but only when
 * ServletContextLSPStartupHelper reports that LSP support should be enabled for this context.
 */
package ch.veltavan.ivy.inscription.lsp.server.websocket;

import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

public class InscriptionWebsocketServletConextStartupListener implements ServletContextStartupListener
{

  @Override
  public void onStartup(ServletContext ctx)
  {
    if (ServletContextLSPStartupHelper.shouldEnable(ctx))
    {
      ctx.addListener(new InscriptionWebsocketContextListener());
    }
  }
}
