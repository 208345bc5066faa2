package ch.veltavan.ivy.webserver.internal.duplicate;

import ch.veltavan.ivy.webserver.internal.request.HttpRequestContext;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.collections4.EnumerationUtils;

/**
 * <p>
 * A HTTP response that reacts on no response taken actions and notifies a set of
 * waiting responses identified with the same {@link HttpRequestId}.
 * </p>
 * 
 * This class runs within the context of the very first HTTP requests.
 * 
 * <p>
 * To ensure that no response is left ignored it is mandatory to call
 * {@link #deregisterAndNotify()}.
 * </p>
 * 
 */
class DuplicateAwareHttpResponse extends HttpServletResponseWrapper
{

  private static final Logger LOGGER = Logger.getLogger(DuplicateAwareHttpResponse.class);

  private final HttpRequestId httpRequestId;
  private final ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse> allPendingResponsesForSession;
  private final HttpServletRequest request;

  private boolean isRunning = true;
  private boolean hasWaitingDuplicates = false;
  private volatile ExecuteOnResponse executeOnResponse;
  private volatile Exception error;
  private DataStore dataStore = new DataStore();

  /**
   * Creates a new duplicate aware response
   * 
   * @param requestContext
   * @param httpRequestId
   * @param allPendingResponsesForSession
   */
  public DuplicateAwareHttpResponse(HttpRequestContext requestContext,
          HttpRequestId httpRequestId,
          ConcurrentMap<HttpRequestId, DuplicateAwareHttpResponse> allPendingResponsesForSession)
  {
    super(requestContext.response());
    this.httpRequestId = httpRequestId;
    this.allPendingResponsesForSession = allPendingResponsesForSession;
    this.request = requestContext.request();
  }

  /**
   * Called on events, such as a redirect is send.
   * 
   * @param executeOnResponse
   */
  private void setExecuteOnResponse(ExecuteOnResponse executeOnResponse)
  {
    // Only the first send action is kept for replay, and it deregisters this response at once.
    if (this.executeOnResponse == null) {
      this.executeOnResponse = executeOnResponse;
      this.deregisterAndNotify();
    }
  }

  /**
   * De-registers this response from {@link #allPendingResponsesForSession} map and notifies potential
   * waiting duplicates for the same request.
   */
  synchronized void deregisterAndNotify()
  {
    // The isRunning guard makes this idempotent, since both send actions and the filter's finally
    // block call it.
    if (this.isRunning) {
      this.isRunning = false;
      // The two-argument remove deletes the entry only if it still maps to this instance.
      this.allPendingResponsesForSession.remove(httpRequestId, this);
      // hasWaitingDuplicates is set under the same monitor, so a waiter either registers before
      // this point or later sees isRunning false and does not wait.
      if (!hasWaitingDuplicates) {
        // no need to track when there is no requests
        // which are waiting for us
        return;
      }
      // The snapshot is taken in the first request's thread before waiters are woken, so they read
      // completed data.
      dataStore.takeDataSnapshot();
      this.notifyAll();
    }
  }

  /**
   * Waits until {@link #deregisterAndNotify()} is called.
   * 
   * @return true when this waited for {@link #deregisterAndNotify()}
   */
  private synchronized boolean waitForThisRequest()
  {
    // False when the first request already finished; the caller then retries registration.
    if (!this.isRunning) {
      return false;
    }
    this.hasWaitingDuplicates = true;
    // The loop covers spurious wakeups. An interrupt is logged and waiting continues, with the
    // interrupt flag cleared.
    while (this.isRunning) {
      try {
        this.wait();
      }
      catch (InterruptedException ex) {
        LOGGER.warn("A problem occured while waiting for same respones", ex);
      }
    }
    return true;
  }

  /**
   * Waits on this response and when notified prepares the duplicate request with this.
   * 
   * @param duplicatedRequestContext
   */
  public boolean waitForAndSendSame(HttpRequestContext duplicatedRequestContext) throws Exception
  {
    if (!waitForThisRequest()) {
      return false;
    }
    // A first response that completed normally returns false, so the filter loops and the
    // duplicate usually runs the chain itself.
    if (this.executeOnResponse != null || this.error != null) {
      try {
        dataStore.adaptRequestDataTo(duplicatedRequestContext.request());
        dataStore.adaptResponseDataTo(duplicatedRequestContext.response());

        if (this.executeOnResponse != null) {
          this.executeOnResponse.execute(duplicatedRequestContext.response());
        }
      }
      catch (Exception ex) {
        // Replay failures are only logged, so a recorded error is still rethrown below.
        LOGGER.warn("Problem while performing operation on duplicate response.", ex);
      }
      if (this.error != null) {
        // The duplicate's thread rethrows the first request's exception.
        throw this.error;
      }
      return true;
    }
    // neither an error nor a response action to replay
    return false;
  }

  public void setError(Exception e)
  {
    this.error = e;
  }

  @Override
  public void sendRedirect(final String location) throws IOException
  {
    // The wrapped response acts first, then waiters are released with a snapshot of it.
    super.sendRedirect(location);
    this.setExecuteOnResponse(response -> response.sendRedirect(location));
  }

  @Override
  public void sendError(final int sc) throws IOException
  {
    super.sendError(sc);
    this.setExecuteOnResponse(response -> response.sendError(sc));
  }

  @Override
  public void sendError(final int sc, final String msg) throws IOException
  {
    super.sendError(sc, msg);
    this.setExecuteOnResponse(response -> response.sendError(sc, msg));
  }

  @Override
  public String toString()
  {
    return this.getClass().getSimpleName() + " {" + getHttpServletResponse().toString() + "}";
  }

  private HttpServletResponse getHttpServletResponse()
  {
    return (HttpServletResponse) super.getResponse();
  }
  
  private interface ExecuteOnResponse
  {
    /**
     * Called when a response shall be executed.
     * 
     * @param response
     * @throws IOException
     */
    void execute(HttpServletResponse response) throws IOException;
  }

  private class DataStore
  {

    private final Map<String, Object> requestAttributes = new HashMap<>();
    private final Map<String, String> responseHeaders = new HashMap<>();
    /**
     * Stays 0 unless a snapshot was taken.
     */
    private int responseStatusCode = 0;

    /**
     * Replaces any earlier snapshot. getHeader keeps only one value of a multi-valued header.
     */
    private void takeDataSnapshot()
    {
      requestAttributes.clear();
      responseHeaders.clear();
      this.snapshotRequestData();
      this.snapshotResponseData();
    }

    private void adaptRequestDataTo(HttpServletRequest duplicateRequest)
    {
      for (String name : this.requestAttributes.keySet()) {
        duplicateRequest.setAttribute(name, this.requestAttributes.get(name));
      }
    }

    private void adaptResponseDataTo(HttpServletResponse duplicateResponse)
    {
      // Headers already on the duplicate are replaced by the snapshot's; status is applied last.
      this.clearExistingHeaders(duplicateResponse);
      this.adaptStoredHeaders(duplicateResponse);
      duplicateResponse.setStatus(responseStatusCode);
    }

    private void clearExistingHeaders(HttpServletResponse duplicateResponse)
    {
      for (String headerName : duplicateResponse.getHeaderNames()) {
        duplicateResponse.setHeader(headerName, null);
      }
    }

    private void adaptStoredHeaders(HttpServletResponse duplicateResponse)
    {
      for (String headerName : responseHeaders.keySet()) {
        duplicateResponse.setHeader(headerName, responseHeaders.get(headerName));
      }
    }

    private void snapshotRequestData()
    {
      Enumeration<String> attributeNames = DuplicateAwareHttpResponse.this.request.getAttributeNames();
      for (String name : EnumerationUtils.toList(attributeNames)) {
        // Attribute values are stored by reference, so the duplicate receives the same objects.
        requestAttributes.put(name, DuplicateAwareHttpResponse.this.request.getAttribute(name));
      }
    }

    private void snapshotResponseData()
    {
      for (String headerName : getHttpServletResponse().getHeaderNames()) {
        responseHeaders.put(headerName, getHttpServletResponse().getHeader(headerName));
      }
      responseStatusCode = getHttpServletResponse().getStatus();
    }
  }
}
