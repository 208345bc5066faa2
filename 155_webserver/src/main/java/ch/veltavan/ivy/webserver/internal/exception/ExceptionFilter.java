/*
 * Catches any Exception from the rest of the filter chain and turns it into a response.
 * ErrorHandler unwraps the cause of a ServletException and then the cause of a
 * BpmErrorHandler.UnhandledException. It answers a RedirectToStandardPage with an HTTP redirect
 * and logs everything else through ExceptionLogger. It then writes either a JSON error body or a
 * servlet error status, depending on the Accept header.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.http.AcceptHeader;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.ivy.webserver.rest.exception.ExceptionVisitor;
import ch.veltavan.ivy.webserver.rest.exception.IvyErrorMessage;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;

@SuppressWarnings("restriction")
public class ExceptionFilter extends AbstractFilter
{
  /**
   * Request attribute holding the handled exception; it is set for every status code, while the
   * servlet standard attribute is set only for 500.
   */
  public static final String ERROR_EXCEPTION = "ch.veltavan.ivy.webserver.ErrorException";
  private static final ObjectMapper MAPPER = new ObjectMapper();

  @Override
  public void doFilter(HttpRequestContext requestContext, FilterChain chain) throws IOException, ServletException
  {
    try
    {
      chain.next();
    }
    catch (Exception ex)
    {
      new ErrorHandler(requestContext).handle(ex);
    }
  }

  private static final class ErrorHandler
  {
    private final HttpRequestContext requestContext;

    private ErrorHandler(HttpRequestContext requestContext)
    {
      this.requestContext = requestContext;
    }

    private void handle(Throwable ex) throws IOException
    {
      ex = unwrapServletException(ex);
      // Each wrapper is peeled only one level, and in this order, so a ServletException around an
      // UnhandledException yields the underlying cause.
      if (ex instanceof BpmErrorHandler.UnhandledException)
      {
        ex = ex.getCause();
      }
      if (ex instanceof RedirectToStandardPage)
      {
        var redirectException = (RedirectToStandardPage)ex;
        // A failed redirect returns its own exception, which then replaces the original and is
        // logged and answered like any other error.
        ex = handleRedirect(redirectException);
        if (ex == null)
        {
          return;
        }
      }

      new ExceptionLogger(requestContext, ex).log();

      if (isJsonRequest())
      {
        sendJsonErrorMessage(ex);
      }
      else
      {
        handleException(ex);
      }
    }

    private Throwable unwrapServletException(Throwable ex)
    {
      if (ex instanceof ServletException)
      {
        var cause = ex.getCause();
        if (cause != null)
        {
          return cause;
        }
      }
      return ex;
    }

    private Throwable handleRedirect(RedirectToStandardPage ex)
    {
      try
      {
        requestContext.response().sendRedirect(ex.getUriAsString());
        return null;
      }
      catch (Exception redirectException)
      {
        return redirectException;
      }
    }

    private boolean isJsonRequest()
    {
      var reqAcceptHeader = new AcceptHeader(requestContext.request());
      return reqAcceptHeader.isApplicationJson();
    }

    private void sendJsonErrorMessage(Throwable ex) throws IOException
    {
      var errorMessage = IvyErrorMessage.create(ex);
      var response = requestContext.response();
      // The status is taken from the same IvyErrorMessage that is serialized as the body.
      response.setStatus(errorMessage.getStatusCode());
      response.setContentType("application/json");
      MAPPER.writeValue(response.getOutputStream(), errorMessage);
    }

    private void handleException(Throwable ex) throws IOException
    {
      requestContext.request().setAttribute(ERROR_EXCEPTION, ex);
      int statusCode = ExceptionVisitor.getStatusCodeFor(ex);
      if (statusCode == 500)
      {
        requestContext.request().setAttribute(RequestDispatcher.ERROR_EXCEPTION, ex);
      }
      // The attributes are set before this check. Once the response is committed, sendError would
      // fail with IllegalStateException, so the error is only logged.
      if (requestContext.response().isCommitted())
      {
        return;
      }
      requestContext.response().sendError(statusCode);
    }
  }
}
