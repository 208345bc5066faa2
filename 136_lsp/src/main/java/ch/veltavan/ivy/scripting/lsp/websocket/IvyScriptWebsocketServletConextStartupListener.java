/*
 * Adds the IvyScript websocket context listener to a starting servlet context, but only when
 * ServletContextLSPStartupHelper.shouldEnable allows it; otherwise no language server endpoint
 * gets registered.
 */
package ch.veltavan.ivy.scripting.lsp.websocket;

import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

/**
 * Web Module Listener to initialize the Ivy Script LSP WebSocket endpoint
 */
public class IvyScriptWebsocketServletConextStartupListener implements ServletContextStartupListener {

  @Override
  public void onStartup(ServletContext ctx) {
    if ( ServletContextLSPStartupHelper.shouldEnable(ctx) ) {
      ctx.addListener(new IvyScriptWebsocketContextListener());
    }
  }

}
