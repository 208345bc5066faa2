/*
 * Tracks one outgoing REST client request from creation to its result: it times the call, records
 * and logs the request and response, and reports a history entry to the owning web service. A call
 * created on a thread is parked in a thread-local. The JAX-RS filter hook beforeRequest then moves
 * it onto the request context as a property, so the later request, afterWrite and response hooks
 * find the same instance. The hooks must run in that order. reportError can run at any point and
 * either marks the existing history entry as failed or creates a failed one.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.rest.client.config.restricted.ClientProperties;
import ch.veltavan.ivy.rest.client.internal.log.RequestRecorder;
import ch.veltavan.ivy.rest.client.internal.log.ResponseRecorder;
import ch.veltavan.log.Logger;
import ch.veltavan.text.NumberFormatWithUnit;
import ch.veltavan.util.threadcontext.IIvyThreadLocal;
import ch.veltavan.util.threadcontext.IvyThreadContext;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.ext.WriterInterceptorContext;

import org.apache.log4j.Level;

/**
 * A single manual Ivy REST Client call
 *
 */
public class ExternalRestWebServiceCall
{
  private final ExternalRestWebService restWebService;
  private final WebTarget webTarget;

  private final IProcessModelVersion pmv;
  private final Logger runtimeLogger;
  private final IProcessElement processElement;
  private final RequestInfo request = new RequestInfo();
  private final ResponseInfo response = new ResponseInfo();
  private final ExecutionStopWatch stopWatch;
  /**
   * Holds the call created on this thread only until beforeRequest moves it onto the request
   * context.
   */
  private static final IIvyThreadLocal<ExternalRestWebServiceCall> current = IvyThreadContext
          .createNewIvyThreadLocal("restCall", false);
  private RequestRecorder requestRecorder;
  private RestCallHistoryEntry historyEntry;

  /**
   * Captures the process model version and process element of the calling thread, so the call must
   * be created on the thread that runs the process. It also registers itself as the thread's
   * current call, replacing any call created earlier on this thread that no request has claimed
   * yet.
   */
  ExternalRestWebServiceCall(ExternalRestWebService restWebService, WebTarget webTarget)
  {
    this.restWebService = restWebService;
    this.pmv = IProcessModelVersion.current();
    this.processElement = IProcessElement.current();
    this.webTarget = webTarget;
    this.runtimeLogger = pmv.getRuntimeLog(RuntimeLogCategory.REST_CLIENT);
    this.stopWatch = new ExecutionStopWatch(restWebService);
    current.set(this);
  }

  public WebTarget getWebTarget()
  {
    return webTarget;
  }

  /**
   * Reports an Error with the execution of the REST service call
   * 
   * Call this method if an error occurs during the processing of the REST service response
   * 
   * @param ex the reported error
   */
  public void reportError(Exception ex)
  {
    // The stop watch is stopped here so that the duration stored in the history entry is fixed
    // when the failure is reported.
    stopWatch.stop();
    if (runtimeLogger.isEnabledFor(Level.ERROR))
    {
      var args = new Object[]
      { restWebService.getClientName(), restWebService.getUniqueId(),
          request.method(), request.url(),
          response.statusCode(), response.statusReasonPhrase() };
      runtimeLogger.error("REST service {0} ({1}) call to {2} {3} failed. "
              + "Response status was {4} {5}", ex, args);
    }
    reportFailedCallHistoryEntry(ex);
  }

  private void reportFailedCallHistoryEntry(Exception ex)
  {
    // An existing entry means stop() already handled a response; failed() keeps the first error
    // rather than overwriting it.
    if (historyEntry != null)
    {
      historyEntry.failed(ex);
    }
    else
    {
      createHistoryEntry(ex);
    }
    // Failures that happen before start() ran still get a history entry, but the service is told
    // about the failure only once the request has started.
    if (request.wasStarted())
    {
      restWebService.callFailed(historyEntry);
    }
  }

  public String getClientName()
  {
    return restWebService.getClientName();
  }

  public String getMethod()
  {
    return request.method();
  }

  public int getStatusCode()
  {
    return response.statusCode();
  }

  public String getUrl()
  {
    return request.url();
  }

  public String getUserName()
  {
    return request.userName();
  }

  /**
   * Gets the concrete path templates
   * @return the concrete path templates
   */
  public Map<String, Object> getPathTemplates()
  {
    return ClientProperties.application(restWebService
            .getConfiguration().properties())
            .getPathTemplates();
  }

  static void beforeRequest(ClientRequestContext requestContext)
  {
    // A call exists here when one was created explicitly on this thread; otherwise one is built
    // from the factory registered in the client configuration.
    ExternalRestWebServiceCall call = current.get();
    if (call == null)
    { // standard REST-API call
      call = RestCallFactory.create(requestContext);
    }
    // Clearing the thread-local stops a later request on the same thread from reusing this call;
    // from here on the request property is the only link to it.
    current.remove();
    requestContext.setProperty(ExternalRestWebServiceCall.class.getName(), call);
  }

  static void request(ClientRequestContext requestContext)
  {
    ExternalRestWebServiceCall call = currentCall(requestContext);
    call.start(requestContext);
  }

  private void start(ClientRequestContext requestContext)
  {
    // Timing begins before recording and logging, so their cost is part of the measured duration.
    stopWatch.start();
    request.context(requestContext);
    startRequestRecording(requestContext);
    logRequest();
  }

  private Optional<String> startRequestRecording(ClientRequestContext requestContext)
  {
    if (isRequestResponseRecordingEnabled())
    {
      requestRecorder = new RequestRecorder(requestContext, restWebService.getMaxEntityBytesToRecord());
      requestRecorder.record();
      // Without an entity the recorded request is already complete; with one, the body exists only
      // after writing, so afterWrite fills the content in.
      if (!requestContext.hasEntity())
      {
        request.content(requestRecorder.getRequest());
      }
    }
    return Optional.empty();
  }

  private void logRequest()
  {
    if (runtimeLogger.isDebugEnabled())
    {
      var args = new Object[]
      { restWebService.getClientName(), restWebService.getUniqueId(),
          request.method(), request.url() };
      runtimeLogger.debug("Invoking REST service {0} ({1}) call to {2} {3}", args);
    }
    logFullRequest();
  }

  private void logFullRequest()
  {
    if (request.hasContent())
    {
      runtimeLogger.debug(new StringBuilder(">> ")
              .append(request.content()).toString());
    }
  }

  private boolean isRequestResponseRecordingEnabled()
  {
    // Debug logging alone turns recording on for log output, but the history entry keeps content
    // only when the service flag is set, because createHistoryEntry passes only that flag.
    if (runtimeLogger.isDebugEnabled() || restWebService.isRequestResponseRecordingEnabled())
    {
      return true;
    }
    return false;
  }

  static void afterWrite(WriterInterceptorContext context)
  {
    var call = (ExternalRestWebServiceCall) context
            .getProperty(ExternalRestWebServiceCall.class.getName());
    // Relies on beforeRequest having stored the call on this request; otherwise the property is
    // null and this throws.
    call.afterWrite();
  }

  private void afterWrite()
  {
    // requestRecorder was created in start() under the same condition, so start() must have run
    // before this.
    if (isRequestResponseRecordingEnabled())
    {
      request.content(requestRecorder.getRequest());
      logFullRequest();
    }
  }

  static void response(ClientRequestContext requestContext, ClientResponseContext responseContext) throws IOException
  {
    ExternalRestWebServiceCall call = currentCall(requestContext);
    call.stop(responseContext);
  }

  private void stop(ClientResponseContext responseContext) throws IOException
  {
    // Stopping first keeps recording and logging of the response out of the measured duration.
    stopWatch.stop();
    response.context(responseContext);
    recordResponseContent(responseContext);
    logResponse();
    reportCallHistoryEntry();
  }

  private void recordResponseContent(ClientResponseContext responseContext) throws IOException
  {
    if (isRequestResponseRecordingEnabled())
    {
      var responseBuilder = new ResponseRecorder(responseContext, restWebService.getMaxEntityBytesToRecord());
      response.content(responseBuilder.getResponse());
    }
  }

  private void logResponse()
  {
    if (runtimeLogger.isInfoEnabled())
    {
      var executionTimeAsString = NumberFormatWithUnit
              .formatValue(stopWatch.nanoTime(), NumberFormatWithUnit.NANO_SECONDS, 3);
      var args = new Object[]
      { restWebService.getClientName(), restWebService.getUniqueId(),
          request.method(), request.url(), executionTimeAsString,
          response.statusCode(), response.statusReasonPhrase() };
      runtimeLogger.info("REST service {0} "
              + "({1}) call to {2} {3} successful "
              + "executed in {4}. Response status was {5} {6}", args);
    }

    // Content is present only when recordResponseContent recorded it.
    if (response.hasContent())
    {
      runtimeLogger.debug(new StringBuilder("<< ")
              .append(response.content()).toString());
    }
  }

  private void reportCallHistoryEntry()
  {
    // A success entry carries no error; a later reportError on this call marks this same entry as
    // failed instead of creating another.
    createHistoryEntry(null);
    restWebService.callExecuted(historyEntry);
  }

  private void createHistoryEntry(Exception error)
  {
    historyEntry = new RestCallHistoryEntry(
            pmv, processElement, request, response,
            error, stopWatch.nanoTime(),
            restWebService.isRequestResponseRecordingEnabled());
  }

  /**
   * Returns null when beforeRequest did not run for this request, because JAX-RS returns null for
   * an unset property.
   */
  static ExternalRestWebServiceCall currentCall(ClientRequestContext requestContext)
  {
    return (ExternalRestWebServiceCall) requestContext.getProperty(ExternalRestWebServiceCall.class.getName());
  }

}
