/*
 * Servlet filter that catches exceptions thrown further down the filter chain and turns them into
 * an error response. The exception is first unwrapped from a ServletException cause and from a BPM
 * unhandled-exception wrapper. A login redirect is then attempted, and handling ends if it
 * succeeds; if the redirect fails, that failure becomes the error. After logging, a client that
 * accepts JSON receives a serialized error message. Any other client gets an end-user error
 * report, whose URL is stored as a request attribute before sendError passes control to the
 * container's error page. The server reference used for the report is read from the servlet
 * context in init, so init must run before doFilter.
 */
package ch.veltavan.ivy.webserver.internal.exception;

import ch.veltavan.ivy.application.restricted.EndUserErrorDetails;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmErrorHandler;
import ch.veltavan.ivy.error.restricted.IDumper;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestUriFactory;
import ch.veltavan.ivy.webserver.IServerLimited;
import ch.veltavan.ivy.webserver.internal.ErrorReportStore;
import ch.veltavan.ivy.webserver.internal.IvyRequest;
import ch.veltavan.ivy.webserver.internal.RedirectToLoginPage;
import ch.veltavan.ivy.webserver.internal.RequestTaskFinder;
import ch.veltavan.ivy.webserver.internal.http.AcceptHeader;
import ch.veltavan.ivy.webserver.internal.rest.exception.IvyErrorMessage;
import ch.veltavan.ivy.webserver.internal.rest.security.ApplicationSessionRequestFilter;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class IvyExceptionFilter implements Filter
{
  /**
   * Set in init from the servlet context attribute "ivyServer"; handleErrorReport dereferences it,
   * so it stays null until init has run.
   */
  private IServerLimited server;

  @Override
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
          throws IOException, ServletException
  {
    try
    {
      chain.doFilter(request, response);
    }
    catch(Exception ex)
    {
      // Precondition: request and response are HTTP ones, since they are cast without a check.
      // Only Exception is caught here; an Error passes through this filter unchanged.
      handleError(ex, (HttpServletRequest)request, (HttpServletResponse)response);
    }
  }

  private boolean isJsonRequest(ServletRequest request, ServletResponse response)
  {
    if (!(request instanceof HttpServletRequest))
    {
      return false;
    }
    if (!(response instanceof HttpServletResponse))
    {
      return false;
    }
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    // Only the Accept header decides: the request counts as JSON when AcceptHeader reports that
    // application/json is accepted.
    return new AcceptHeader(httpRequest).isApplicationJson();
  }

  private void handleError(Throwable ex, HttpServletRequest request, HttpServletResponse response)
          throws JsonGenerationException, JsonMappingException, IOException
  {
    ex = unwrapServletException(ex);

    // A BPM error handler wrapper is stripped one level, so the logged and reported exception is
    // the underlying cause. Example: ServletException(UnhandledException(X)) becomes X after both
    // steps.
    if (ex instanceof BpmErrorHandler.UnhandledException)
    {
      ex = ex.getCause();
    }
    if (ex instanceof RedirectToLoginPage)
    {
      // A successful redirect returns null and ends handling with nothing logged. If the redirect
      // itself throws, that exception replaces the original one and is handled like any other
      // error.
      ex = handleRedirectToLogin(request, response);
      if (ex == null)
      {
        return;
      }
    }
    // Logging happens before the response type is chosen, so both the JSON and the HTML paths are
    // logged.
    new ExceptionLogger(ch.veltavan.ivy.webserver.internal.request.HttpRequestContext.forRequestResponse(request, response), ex).log();
    if (isJsonRequest(request, response))
    {
      sendJsonErrorMessage(ex, response);
      return;
    }
    // The report is registered before handleException, so its URL attribute is already on the
    // request when the error page is rendered after sendError.
    handleErrorReport(request, ex);
    handleException(request, response, ex);
  }

  private Throwable handleRedirectToLogin(HttpServletRequest request,
          HttpServletResponse response)
  {
    IvyRequest ivyRequest = (IvyRequest) request.getAttribute("ch.veltavan.ivy.webserver.IvyRequest");
    try
    {
      RequestTaskFinder.redirectToLoginPage(ivyRequest, response);
      return null;
    }
    catch (Exception redirectException)
    {
      return redirectException;
    }
  }

  private void sendJsonErrorMessage(Throwable ex, HttpServletResponse response)
          throws JsonGenerationException, JsonMappingException, IOException
  {
    IvyErrorMessage errorMessage = IvyErrorMessage.create(ex);
    // The status comes from the message built from the exception. For 401, a WWW-Authenticate
    // header with the basic realm lets clients retry with credentials.
    response.setStatus(errorMessage.getStatusCode());
    response.setContentType(MediaType.APPLICATION_JSON);
    if (errorMessage.getStatusCode() == Response.Status.UNAUTHORIZED.getStatusCode())
    {
      response.setHeader(HttpHeaders.WWW_AUTHENTICATE, ApplicationSessionRequestFilter.getBasicRealm());
    }
    // A new ObjectMapper is created for each error, and the message is written straight to the
    // response body.
    ObjectMapper objectMapper = new ObjectMapper();
    objectMapper.writeValue(response.getOutputStream(), errorMessage);
  }

  private void handleException(HttpServletRequest httpRequest, HttpServletResponse response, Throwable ex)
      throws IOException
  {
    // These attributes are for the error page rendered after sendError. The application name and
    // session are only added when the request has an IvyRequest bound to an application.
    httpRequest.setAttribute("ch.veltavan.ivy.webserver.ErrorException", ex);
    IvyRequest ivyRequest = (IvyRequest) httpRequest.getAttribute("ch.veltavan.ivy.webserver.IvyRequest");
    if ((ivyRequest != null) && (ivyRequest.getApplication() != null))
    {
      httpRequest.setAttribute("ch.veltavan.ivy.webserver.ApplicationName", ivyRequest.getApplication().getName());
      httpRequest.setAttribute("ch.veltavan.ivy.user.session", ivyRequest.getSession());
    }
    // Example: a RequestException carrying 404 yields sendError(404) without the
    // javax.servlet.error.exception attribute; any other exception yields 500 with that attribute
    // set.
    int statusCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    if (ex instanceof RequestException)
    {
      statusCode = ((RequestException) ex).getHttpErrorCode();
    }
    if (statusCode == HttpServletResponse.SC_INTERNAL_SERVER_ERROR)
    {
      httpRequest.setAttribute("javax.servlet.error.exception", ex);
    }
    // Once the response is committed sendError cannot be used, so the attributes are still set but
    // no status is sent.
    if (response.isCommitted())
    {
      return;
    }
    response.sendError(statusCode);
  }

  /**
   * Builds an end-user report with no extra dumpers and stores it with the job manager under the
   * HTTP session. It then exposes a URI built from the returned id. getSession() creates a session
   * if none exists yet.
   */
  private void handleErrorReport(HttpServletRequest httpRequest, Throwable ex)
  {
    String errorReport = EndUserErrorDetails.createEndUserErrorReport(
            server.getApplicationConfigurationManager(), ex, new IDumper[0]);
    String errorReportId = ErrorReportStore.registerErrorReport(
            server.getManager(IJobManager.class), httpRequest.getSession(), errorReport);
    String errorReportUrl = RequestUriFactory.createErrorReportUri(errorReportId).toASCIIString();
    httpRequest.setAttribute("ch.veltavan.ivy.webserver.ErrorReportUrl", errorReportUrl);
  }

  /**
   * Returns the cause of a ServletException when it has one, otherwise the input unchanged. Only
   * one level is unwrapped, so a ServletException wrapping another ServletException yields the
   * inner one.
   */
  public static Throwable unwrapServletException(Throwable ex)
  {
    if (ex instanceof ServletException)
    {
      Throwable cause = ex.getCause();
      if (cause != null)
      {
        return cause;
      }
    }
    return ex;
  }

  @Override
  public void destroy()
  {
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException
  {
    ServletContext context = filterConfig.getServletContext();
    // Must run before any request reaches doFilter, because handleErrorReport dereferences server.
    server = (IServerLimited) context.getAttribute("ivyServer");
  }

}
