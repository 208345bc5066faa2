/*
 * Answers health checks by reading the injected server's current state, replying 200 only when
 * that state is RUNNING and 503 for any other state, and writing the state's name as a plain-text
 * body; configure registers the servlet under the "health" path.
 */
package ch.veltavan.ivy.webserver.internal.health;

import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.ServerState;
import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractServlet;

import jakarta.inject.Inject;

public class HealthServlet extends AbstractServlet {

  @Inject
  private IServerLimited server;

  @Override
  protected void doService(HttpRequestContext ctx) throws Exception {
    var response = ctx.response();
    var state = server.getState().state();
    response.setStatus(state == ServerState.State.RUNNING ? 200 : 503);
    response.setHeader("Content-Type", "text/plain;charset=utf-8");
    response.getOutputStream().write(state.toString().getBytes());
  }

  public static void configure(WebApplicationConfigurator cfg) {
    cfg.addServletWithPath(HealthServlet.class, "health");
  }
}
