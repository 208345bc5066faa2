package ch.veltavan.ivy.webserver.internal.system;

import ch.veltavan.ivy.webserver.internal.WebApplicationConfigurator;
import ch.veltavan.ivy.webserver.internal.servlet.AbstractForwardServlet;

/**
 * Forwards all requests to the /faces/info.xhtml page maintained
 * in the same web-application.
 * <p/>
 * The servlet is mapped to the root [contextPath], so all
 * PUBLIC servlets need be be mapped in sub-paths only, NOT on root.
 */
public class ForwardToEngineInfoPageServlet extends AbstractForwardServlet
{

  public ForwardToEngineInfoPageServlet()
  {
    super("/faces/info.xhtml");
  }

  public static void configure(WebApplicationConfigurator cfg)
  {
    // The empty pattern maps the context root, so every request not matched by a sub-path servlet
    // lands on the info page.
    cfg.addServlet(ForwardToEngineInfoPageServlet.class, "");
  }

}
