package ch.veltavan.ivy.webserver.internal.duplicate;

import ch.veltavan.ivy.webserver.internal.filter.AbstractFilter;
import ch.veltavan.ivy.webserver.internal.filter.FilterChain;
import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpSession;

/**
 * <p>
 * The filter prevents that requests will be executed twice and returns the result of the first
 * response to future duplicate request responses.
 * </p>
 * <p>
 * The logic of this class is:
 * 
 * <pre>
 * 1. Initial request Arrives and is passed to the Servlet
 * 2. Request arrives twice with the same ID and is aware that there is an initial request running.
 * 3. Servlet is performed for the first time has finished
 * 4. OR there is problem during/before Servlet is performed 
 * 5. Request with same ID now take results from the first one:
 *   * executing same response actions - Error, redirect, etc.
 *   * resending header and request information (attributes etc.)
 * </pre>
 * 
 * 
 * @see HttpRequestId
 */
public class IvyDuplicateRequestFilter extends AbstractFilter
{
  /**
   * Session attribute name of the per-session pending-response map.
   */
  private static final String IVY_PENDING_RESPONSE_ATTRIBUTE = IvyDuplicateRequestFilter.class.getName() + "ivyPendingResponse";

  @Override
  protected void doFilter(HttpRequestContext requestContext, FilterChain chain) throws Exception
  {
    HttpRequestId httpRequestId = new HttpRequestId(requestContext.request());
    // Duplicates are detected only within the same session.
    ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse> pendingResponses = pendingResponsesFrom(requestContext);
    DuplicateAwareHttpResponse wrappedResponse = new DuplicateAwareHttpResponse(requestContext, httpRequestId, pendingResponses);
    HttpRequestContext newRequestContext = HttpRequestContext.forRequestResponse(requestContext.request(), wrappedResponse);
    // Downstream filters and servlets see the wrapped response, so their redirects and errors are
    // recorded.
    chain = new FilterChain(newRequestContext, chain);

    boolean executed;
    do {
      executed = true;
      // putIfAbsent atomically elects the first request; null means this one runs the chain.
      DuplicateAwareHttpResponse firstWrappedResponse = pendingResponses.putIfAbsent(httpRequestId, wrappedResponse);
      if (firstWrappedResponse == null) {
        try {
          chain.next();
        }
        catch (Exception error) {
          // Stored so waiting duplicates rethrow the same exception.
          wrappedResponse.setError(error);
          throw error;
        }
        finally {
          // Must always run, or duplicates waiting on this response block forever.
          wrappedResponse.deregisterAndNotify();
        }
      }
      else {
        // The duplicate waits using its own unwrapped context. A false result means there was
        // nothing to replay, so the loop tries to register again.
        executed = firstWrappedResponse.waitForAndSendSame(requestContext);
      }
    }
    while (!executed);
  }

  private ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse> pendingResponsesFrom(HttpRequestContext requestContext)
  {
    HttpSession session = requestContext.request().getSession();
    // Locking the session ensures that concurrent requests of one session create only one map.
    synchronized (session) {
      @SuppressWarnings("unchecked")
      ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse> pendingResponses =
              (ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse>) session.getAttribute(IVY_PENDING_RESPONSE_ATTRIBUTE);
      if (pendingResponses == null) {
        pendingResponses = new ConcurrentHashMap<>();
        session.setAttribute(IVY_PENDING_RESPONSE_ATTRIBUTE, pendingResponses);
      }
      return pendingResponses;
    }
  }

}
