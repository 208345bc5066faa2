package ch.veltavan.ivy.lsp.websocket.editor;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebsocketServletContextListener;
import ch.veltavan.ivy.webserver.extension.ServletContextLSPStartupHelper;
import ch.veltavan.ivy.webserver.extension.ServletContextStartupListener;

import javax.servlet.ServletContext;

/**
 * Adds the editor's websocket listener to every servlet context for which the LSP is enabled.
 */
public interface EditorServletContextStartupListener extends ServletContextStartupListener {

  ServerWebsocketServletContextListener listener();

  @Override
  default void onStartup(ServletContext context) {
    if (ServletContextLSPStartupHelper.shouldEnable(context)) {
      context.addListener(listener());
    }
  }
}
