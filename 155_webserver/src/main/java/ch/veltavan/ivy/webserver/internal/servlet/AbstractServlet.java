/*
 * Base class for the servlets here. It injects members when constructed and sends GET and POST to
 * one handler. That handler wraps the request and response in an HttpRequestContext and calls the
 * subclass's doService. It maps thrown exceptions to HTTP-status request exceptions inside a
 * ServletException. Other HTTP methods keep HttpServlet's default handling.
 */
package ch.veltavan.ivy.webserver.internal.servlet;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.PermissionDeniedException;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.log.Logger;
import ch.veltavan.util.exception.IvyNotFoundException;
import ch.veltavan.util.exception.IvyPermissionDeniedException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {
  protected static final Logger LOGGER = Logger.getPackageLogger(AbstractServlet.class);

  protected AbstractServlet() {
    // Injection runs in the constructor, so @Inject fields of subclasses, such as
    // IvyContentServlet's expander manager, are set before init().
    DiCore.getGlobalInjector().injectMembers(this);
  }

  @Override
  public void doPost(final HttpServletRequest request, final HttpServletResponse response)
          throws IOException, ServletException {
    doService(request, response);
  }

  @Override
  public void doGet(final HttpServletRequest request, final HttpServletResponse response)
          throws IOException, ServletException {
    doService(request, response);
  }

  private void doService(final HttpServletRequest request, final HttpServletResponse response)
          throws IOException, ServletException {
    try {
      LOGGER.debug("{0} request arrived: {1}", request.getMethod(), request.getRequestURI());
      // Permission failures map to forbidden, not-found to 404, and IllegalArgumentException to
      // 400 with its message. The IllegalArgumentException clause must come before the
      // RuntimeException clause, or it would be rethrown unmapped.
      doService(HttpRequestContext.forRequestResponse(request, response));
    } catch (PermissionDeniedException | IvyPermissionDeniedException ex) {
      throw new ServletException(RequestExceptionBuilder.forbidden().cause(ex).build());
    } catch (IvyNotFoundException ex) {
      throw new ServletException(RequestExceptionBuilder.notFound().cause(ex).build());
    } catch (IllegalArgumentException ex) {
      throw new ServletException(RequestExceptionBuilder.badRequest().message(ex.getMessage()).cause(ex).build());
    } catch (IOException | ServletException | RuntimeException ex) {
      // IO, servlet and other unchecked exceptions pass through unchanged.
      throw ex;
    } catch (Exception ex) {
      // Any other checked exception is wrapped as an unexpected error.
      throw new ServletException("Unexpected error in servlet request", ex);
    }
  }

  /**
   * Subclass hook that may throw anything; the wrapper above decides the HTTP outcome.
   */
  protected abstract void doService(HttpRequestContext request) throws Exception;
}
