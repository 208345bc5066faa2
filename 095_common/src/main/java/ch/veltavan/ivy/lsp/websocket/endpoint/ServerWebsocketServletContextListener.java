/*
 * Registers a websocket endpoint under a path when a servlet context starts, and runs a cleanup
 * action when the context is destroyed. On start it looks up the security context named by the
 * servlet context and adds an endpoint config to the context's websocket container. The config's
 * configurator records the session of each handshake and creates one endpoint per connection
 * through the factory. A context without a websocket container attribute gets no endpoint.
 */
package ch.veltavan.ivy.lsp.websocket.endpoint;

import ch.veltavan.ivy.security.ISecurityContextRepository;
import ch.veltavan.ivy.webserver.IWebServer;
import ch.veltavan.log.Logger;

import java.util.function.Function;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

/**
 * Registers a {@link ServerWebSocketEndpoint} under a path in the websocket container of the servlet
 * context when the context starts, and runs an optional cleanup when it is destroyed.
 */
public class ServerWebsocketServletContextListener implements ServletContextListener {

  private static final Logger LOGGER = Logger.getLogger(ServerWebsocketServletContextListener.class);

  private final String path;
  private final Function<ServerWebSocketEndpointContext, ? extends ServerWebSocketEndpoint<?, ?>> endpointFactory;
  private final Runnable cleanup;

  public ServerWebsocketServletContextListener(String path,
          Function<ServerWebSocketEndpointContext, ? extends ServerWebSocketEndpoint<?, ?>> endpointFactory) {
    // With this constructor, destroying the context does nothing.
    this(path, endpointFactory, () -> {});
  }

  public ServerWebsocketServletContextListener(String path,
          Function<ServerWebSocketEndpointContext, ? extends ServerWebSocketEndpoint<?, ?>> endpointFactory,
          Runnable cleanup) {
    this.path = path;
    this.endpointFactory = endpointFactory;
    this.cleanup = cleanup;
  }

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    var sc = sce.getServletContext();
    // Without a websocket container no endpoint is registered.
    if (sc.getAttribute(ServerContainer.class.getName()) instanceof ServerContainer container) {
      var securityContext = ISecurityContextRepository.instance().get(IWebServer.getIvySecurityContextName(sc));
      // ServerWebSocketEndpoint.class is only the declared type; the configurator supplies each
      // actual instance from the factory.
      var config = ServerEndpointConfig.Builder.create(ServerWebSocketEndpoint.class, path)
              .configurator(new ServerWebSocketEndpointConfigurator(securityContext, endpointFactory))
              .build();
      try {
        container.addEndpoint(config);
      } catch (DeploymentException ex) {
        // A failed deployment is only logged; the context still starts, without the endpoint.
        LOGGER.error("Could not deploy lsp websocket endpoint " + path, ex);
      }
    }
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    // Runs on every destroy, whether or not an endpoint was deployed.
    cleanup.run();
  }
}
