/*
 * Base servlet that forwards each GET or POST to one fixed path in the same servlet context;
 * subclasses only supply the path.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

public abstract class AbstractForwardServlet extends AbstractServlet {

  private final String path;

  public AbstractForwardServlet(String path) {
    this.path = path;
  }

  @Override
  protected void doService(HttpRequestContext request) throws Exception {
    // getRequestDispatcher expects a context-relative path starting with "/", and forward requires
    // a response that is not yet committed.
    request.request().getServletContext().getRequestDispatcher(path).forward(request.request(), request.response());
  }

}
