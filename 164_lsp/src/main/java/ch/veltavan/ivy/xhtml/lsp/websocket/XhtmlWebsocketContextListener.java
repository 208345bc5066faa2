/*
 * When the servlet context starts, the listener looks up the Tomcat websocket container stored
 * under the standard server-container attribute and registers an endpoint at "/ivy-xhtml-lsp". The
 * endpoint is bound to the security context whose name is derived from this servlet context. Each
 * connection builds a fresh XhtmlLanguageServer and hands it the remote client proxy once
 * connected.
 */
package ch.veltavan.ivy.xhtml.lsp.websocket;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointConfigurator;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.ivy.xhtml.lsp.XhtmlLanguageServer;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.tomcat.websocket.server.WsServerContainer;
import org.eclipse.lemminx.customservice.XMLLanguageClientAPI;
import org.jboss.logging.Logger;

public class XhtmlWebsocketContextListener implements ServletContextListener
{
  private static final Logger LOGGER = Logger.getLogger(XhtmlWebsocketContextListener.class);

  @Override
  public void contextInitialized(ServletContextEvent sce)
  {
    ServletContext sc = sce.getServletContext();
    Object obj = sc.getAttribute("javax.websocket.server.ServerContainer");
    // If the attribute is absent or holds another container implementation, nothing is registered
    // and nothing is logged.
    if (obj instanceof WsServerContainer)
    {
      var wsContainer = (WsServerContainer) obj;
      
      ISecurityContext securityContext = ISecurityContextRepository.instance()
              .get(IWebServer.getIvySecurityContextName(sc));
      addInscriptionEndpoint(wsContainer, securityContext);
    }
  }

  private void addInscriptionEndpoint(WsServerContainer container, ISecurityContext securityContext)
  {
    var builder = ServerEndpointConfig.Builder.create(ServerWebSocketEndpoint.class, "/ivy-xhtml-lsp");
    // The configurator receives a factory rather than an instance, so each session constructs its
    // own endpoint and therefore its own language server.
    builder.configurator(new ServerWebSocketEndpointConfigurator(securityContext,
            context -> new XhtmlServerWebSocketEndpoint(context)));
    
    try
    {
      container.addEndpoint(builder.build());
    }
    catch (DeploymentException ex)
    {
      // The failure is only logged and not rethrown, so context startup continues without the
      // endpoint.
      LOGGER.error("Could not deploy ivy xhtml lsp websocket endpoint", ex);
    }
  }

  private class XhtmlServerWebSocketEndpoint extends ServerWebSocketEndpoint<XhtmlLanguageServer, XMLLanguageClientAPI>
  {

    public XhtmlServerWebSocketEndpoint(ServerWebSocketEndpointContext context)
    {
      super(new XhtmlLanguageServer(), XMLLanguageClientAPI.class, context);
    }

    @Override
    protected void connect(
            Collection<Object> localServices,
            XMLLanguageClientAPI remoteProxy)
    {
      super.connect(localServices, remoteProxy);
      // This runs after the base connect, so the server gets the client proxy only once the base
      // class setup has finished.
      getServer().setClient(remoteProxy);
    }

  }
}
