/*
 * Registers a websocket endpoint at /ivy-inscription-lsp when the servlet context starts, so LSP
 * clients can connect to an inscription server. contextInitialized finds the websocket container
 * and looks up the security context for this servlet context. It hands both to
 * addInscriptionEndpoint, whose configurator is given the InscriptionServerWebSocketEndpoint
 * constructor. Each such endpoint owns its own DefaultInscriptionServer and links it to the remote
 * client proxy on connect.
 */
package ch.veltavan.ivy.inscription.lsp.server.websocket;

import ch.veltavan.ivy.inscription.lsp.server.json.GsonLsp;
import ch.veltavan.ivy.inscription.lsp.server.protocol.InscriptionClient;
import ch.veltavan.ivy.inscription.lsp.server.protocol.impl.DefaultInscriptionServer;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpoint;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointConfigurator;
import ch.veltavan.ivy.lsp.websocket.endpoint.ServerWebSocketEndpointContext;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.webserver.IWebServer;

import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.tomcat.websocket.server.WsServerContainer;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.jboss.logging.Logger;

/**
 * This listener adds the {@link InscriptionServerWebSocketEndpoint}
 * to the websocket container of the servlet context. <br>
 * The endpoint connects its remote client to a {@link DefaultInscriptionServer}.
 */
@SuppressWarnings("restriction")
public class InscriptionWebsocketContextListener implements ServletContextListener
{
  private static final String IVY_INSCRIPTION_LSP = "/ivy-inscription-lsp";

  /**
   * Binds the generic endpoint to the inscription server and client types; the constructor creates
   * a fresh DefaultInscriptionServer per endpoint instance, so no server state is shared between
   * instances.
   */
  private static class InscriptionServerWebSocketEndpoint extends ServerWebSocketEndpoint<DefaultInscriptionServer, InscriptionClient>
  {
    public InscriptionServerWebSocketEndpoint(ServerWebSocketEndpointContext context)
    {
      super(new DefaultInscriptionServer(), InscriptionClient.class, context);
    }

    @Override
    protected void connect(Collection<Object> localServices, InscriptionClient remoteProxy)
    {
      // The client proxy is handed to the server first; only then does the base class finish
      // connecting with the local services.
      getServer().connect(remoteProxy);
      super.connect(localServices, remoteProxy);
    }

    @Override
    protected void configure(Launcher.Builder<InscriptionClient> builder)
    {
      // Base launcher settings are applied first, and the Gson hook from GsonLsp is added on top
      // of them.
      super.configure(builder);
      builder.configureGson(GsonLsp::configureGson);
    }

  }

  private static final Logger LOGGER = Logger.getLogger(InscriptionWebsocketContextListener.class);

  @Override
  public void contextInitialized(ServletContextEvent sce)
  {
    var sc = sce.getServletContext();
    // The container is used only if it is Tomcat's WsServerContainer; if the attribute is missing
    // or of another type, no endpoint is registered and nothing is logged.
    var obj = sc.getAttribute(ServerContainer.class.getName());
    if (obj instanceof WsServerContainer wsContainer)
    {
      ISecurityContext securityContext = ISecurityContextRepository.instance().get(IWebServer.getIvySecurityContextName(sc));
      addInscriptionEndpoint(wsContainer, securityContext);
    }
  }

  private void addInscriptionEndpoint(WsServerContainer container, ISecurityContext securityContext)
  {
    // The class given here is the generic base type; the configurator receives the security
    // context and the InscriptionServerWebSocketEndpoint constructor as its factory.
    var builder = ServerEndpointConfig.Builder.create(ServerWebSocketEndpoint.class, IVY_INSCRIPTION_LSP);
    builder.configurator(new ServerWebSocketEndpointConfigurator(securityContext, InscriptionServerWebSocketEndpoint::new));
    try
    {
      container.addEndpoint(builder.build());
    }
    catch (DeploymentException ex)
    {
      // A deployment failure is only logged, so servlet context startup goes on without the
      // inscription endpoint.
      LOGGER.error("Could not deploy inscription lsp websocket endpoint", ex);
    }
  }

}
