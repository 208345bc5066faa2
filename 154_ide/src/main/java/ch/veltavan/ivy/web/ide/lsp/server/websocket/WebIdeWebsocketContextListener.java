/*
 * Registers the web IDE language-server websocket endpoint at /ivy-web-ide-lsp when the servlet
 * context starts. It reads the websocket container from a servlet context attribute and looks up
 * the security context by the name derived from the servlet context. It then hands both to a
 * configurator together with a factory for the nested endpoint class. Each endpoint object that
 * factory builds creates its own DefaultWebIdeServer, wires it to the client proxy on connect,
 * disconnects it on close or error, and adds the enum Gson settings to the JSON-RPC launcher.
 */
package ch.veltavan.ivy.web.ide.lsp.server.websocket;

import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointConfigurator;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.WebIdeClient;
import ch.veltavan.ivy.web.ide.lsp.server.protocol.impl.DefaultWebIdeServer;
import ch.veltavan.ivy.webserver.IWebServer;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Session;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.tomcat.websocket.server.WsServerContainer;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.jboss.logging.Logger;

/**
 * Initializes the web IDE LSP endpoint.
 */
public class WebIdeWebsocketContextListener implements ServletContextListener
{
  public static final String IVY_WEB_IDE_LSP = "/ivy-web-ide-lsp";
  
  private static class WebIdeServerWebSocketEndpoint extends ServerWebSocketEndpoint<DefaultWebIdeServer,WebIdeClient>
  {

    public WebIdeServerWebSocketEndpoint(ServerWebSocketEndpointContext context)
    {
      super(new DefaultWebIdeServer(), WebIdeClient.class, context);
    }
    
    @Override
    protected void connect(Collection<Object> localServices, WebIdeClient remoteProxy)
    {
      // The server receives the client proxy and endpoint context before the base connect runs.
      getServer().connect(remoteProxy, context());      
      super.connect(localServices, remoteProxy);
    }
    
    @Override
    public void onClose(Session session, CloseReason closeReason)
    {
      // Disconnects before the base close handling runs.
      getServer().disconnect();
      super.onClose(session, closeReason);
    }
    
    @Override
    public void onError(Session session, Throwable thr)
    {
      // Errors disconnect the server the same way a normal close does.
      getServer().disconnect();
      super.onError(session, thr);
    }
    
    @Override
    protected void configure(Launcher.Builder<WebIdeClient> builder)
    {
      super.configure(builder);
      // Runs after the base configuration, so the enum adapter is added on top of whatever the
      // base class sets up.
      builder.configureGson(GsonLsp::configureGson);
    }
  }
  

  private static final Logger LOGGER = Logger.getLogger(WebIdeWebsocketContextListener.class);

  /**
   * Initializes the web IDE LSP endpoint.
   */
  @Override
  public void contextInitialized(ServletContextEvent sce)
  {

    ServletContext sc = sce.getServletContext();
    Object obj = sc.getAttribute(ServerContainer.class.getName());
    
    // Registration only happens when the attribute is a Tomcat WsServerContainer; on null or any
    // other container type, nothing is registered and nothing is logged.
    if (obj instanceof WsServerContainer wsContainer)
    {
      ISecurityContext securityContext = ISecurityContextRepository.instance().get(IWebServer.getIvySecurityContextName(sc));      

      addEndpoint(wsContainer, securityContext);
    }
  }
  
  /**
   * Adds the /ivy-web-ide-lsp endpoint to the context listener's container
   * @param container = the websocket's container
   */
  private void addEndpoint(WsServerContainer container, ISecurityContext securityContext)
  {
    // Declares the base endpoint class; the configurator created next supplies the actual
    // instances through the factory.
    ServerEndpointConfig.Builder builder = ServerEndpointConfig.Builder.create(ServerWebSocketEndpoint.class, IVY_WEB_IDE_LSP);
    builder.configurator(new ServerWebSocketEndpointConfigurator(securityContext, WebIdeServerWebSocketEndpoint::new));

    try
    {
      container.addEndpoint(builder.build());
    }
    catch (DeploymentException ex)
    {
      // The failure is only logged, so context startup goes on without the endpoint.
      LOGGER.error("Could not deploy inscription lsp websocket endpoint", ex);
    }
  }
}
