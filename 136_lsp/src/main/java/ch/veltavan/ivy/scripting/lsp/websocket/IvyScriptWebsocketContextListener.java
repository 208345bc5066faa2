/*
 * When a servlet context starts, registers a websocket endpoint at "/ivy-script-lsp" that serves
 * the IvyScript language server, provided the context exposes Tomcat's WsServerContainer. The
 * endpoint configurator receives the security context looked up for this servlet context. It also
 * receives a factory that builds endpoints, each wrapping its own new IvyScriptLanguageServer.
 */
package ch.veltavan.ivy.scripting.lsp.websocket;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointConfigurator;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.scripting.lsp.IvyScriptLanguageServer;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.webserver.IWebServer;

import java.util.Collection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.tomcat.websocket.server.WsServerContainer;
import org.eclipse.lsp4j.services.LanguageClient;
import org.jboss.logging.Logger;

public class IvyScriptWebsocketContextListener implements ServletContextListener {

  /**
   * Inner, non-static class, so instances exist only through an enclosing listener, as in the
   * constructor reference used when registering.
   */
  private class IvyScriptServerWebSocketEndpoint extends ServerWebSocketEndpoint<IvyScriptLanguageServer, LanguageClient> {
    public IvyScriptServerWebSocketEndpoint(ServerWebSocketEndpointContext context) {
      super(new IvyScriptLanguageServer(), LanguageClient.class, context);
    }

    @Override
    protected void connect(Collection<Object> localServices, LanguageClient remoteProxy) {
      // The server is handed the client proxy before the base connection logic runs.
      getServer().connect(remoteProxy);
      super.connect(localServices, remoteProxy);
    }
  }
  
  private static final Logger LOGGER = Logger.getLogger(IvyScriptWebsocketContextListener.class);
  
  @Override
  public void contextInitialized(ServletContextEvent sce) {
    var sc = sce.getServletContext();
    var obj = sc.getAttribute("javax.websocket.server.ServerContainer");
    // If the attribute is absent or is another container type, no endpoint is registered and
    // nothing is logged.
    if (obj instanceof WsServerContainer wsContainer) {
      var securityContext = ISecurityContextRepository.instance().get(IWebServer.getIvySecurityContextName(sc));
      addInscriptionEndpoint(wsContainer, securityContext);
    }
  }

  private void addInscriptionEndpoint(WsServerContainer container, ISecurityContext securityContext) {
    // The generic endpoint class is registered, and the configurator supplies the
    // IvyScript-specific instance.
    var builder = ServerEndpointConfig.Builder.create(ServerWebSocketEndpoint.class, "/ivy-script-lsp");
    builder.configurator(new ServerWebSocketEndpointConfigurator(securityContext, IvyScriptServerWebSocketEndpoint::new));
    try {
      container.addEndpoint(builder.build());
    } catch (DeploymentException ex) {
      LOGGER.error("Could not deploy ivy script lsp websocket endpoint", ex);
    }
  }
}
