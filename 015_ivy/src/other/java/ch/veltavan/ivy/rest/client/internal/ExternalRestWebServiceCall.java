/*
 * Tracks one outgoing REST call from the moment its target is created until it fails or gets a
 * response. The constructor parks the call in a thread-local. Jersey's pre-invocation hook then
 * moves it into the request properties, where the request filter, writer interceptor and response
 * filter retrieve it. Along the way the call times execution, optionally records request and
 * response bodies, logs to the process model version's runtime log, and reports a history entry to
 * its ExternalRestWebService.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.rest.client.RestClientProperty;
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
import java.util.stream.Collectors;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.ext.WriterInterceptorContext;

import org.apache.log4j.Level;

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
   * This thread-local hands the call from its constructor to beforeRequest when both run on the
   * same thread.
   */
  private static final IIvyThreadLocal<ExternalRestWebServiceCall> current = IvyThreadContext.createNewIvyThreadLocal("restCall", false);
  private RequestRecorder requestRecorder;
  private RestCallHistoryEntry historyEntry;
  
  ExternalRestWebServiceCall(ExternalRestWebService restWebService, WebTarget webTarget)
  {
    this.restWebService = restWebService;
    pmv = IProcessModelVersion.current();
    processElement = IProcessElement.current();
    this.webTarget = webTarget;
    // Without a current process model version, a plain class logger is used instead of the REST
    // client runtime log.
    runtimeLogger = pmv == null ? Logger.getClassLogger(ExternalRestWebServiceCall.class) : pmv.getRuntimeLog(RuntimeLogCategory.REST_CLIENT);
    stopWatch = new ExecutionStopWatch(restWebService);
    // Registering here lets the next request on this thread pick up this call in beforeRequest.
    current.set(this);
  }
  
  public WebTarget getWebTarget()
  {
    return webTarget;
  }

  public void reportError(Exception ex)
  {
    // The stop watch is stopped first, so the history entry records the time until the failure.
    stopWatch.stop();
    if (runtimeLogger.isEnabledFor(Level.ERROR))
    {
      runtimeLogger.error("REST service {0} ({1}) call to {2} {3} failed. Response status was {4} {5}", ex,
              restWebService.getClientName(),
              restWebService.getUniqueId(),
              request.method(), request.url(),
              response.statusCode(), response.statusReasonPhrase());
    }
    
    reportFailedCallHistoryEntry(ex);
  }
  
  /**
   * An existing entry, created after a response, keeps its first error. Otherwise an entry is
   * built with this error. The service is notified only if the request filter ran and set the
   * timestamp.
   */
  private void reportFailedCallHistoryEntry(Exception ex)
  {
    if (historyEntry != null)
    {
      historyEntry.failed(ex);
    }
    else
    {
      createHistoryEntry(ex);
    }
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
  
  public Map<String, Object> getPathTemplates()
  {
    // Collectors.toMap throws IllegalStateException on duplicate property keys.
    Map<String, String> propMap = restWebService.getConfiguration().properties().stream()
            .collect(Collectors.toMap(RestClientProperty::key, RestClientProperty::value));
    return ClientProperties.application(propMap).getPathTemplates();
  }
  
  static void beforeRequest(ClientRequestContext requestContext)
  {
    // If no call was parked on this thread, one is created through the factory stored in the
    // client configuration.
    ExternalRestWebServiceCall call = current.get();
    if (call == null)
    {
      call = RestCallFactory.create(requestContext);
    }
    // The thread-local is cleared so a later request on this thread does not reuse this call.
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
    stopWatch.start();
    request.context(requestContext);
    // Recording runs before logRequest, so logFullRequest can already print a body-less request.
    startRequestRecording(requestContext);
    logRequest();
  }
  
  private Optional<String> startRequestRecording(ClientRequestContext requestContext)
  {
    if(isRequestResponseRecordingEnabled())
    {
      requestRecorder = new RequestRecorder(requestContext, restWebService.getMaxEntityBytesToRecord());
      requestRecorder.record();
      // A request without an entity is complete now. One with an entity is captured later in
      // afterWrite, once the body is written.
      if(!requestContext.hasEntity())
      {
        request.content(requestRecorder.getRequest());
      }
    }
    // The result is always empty. The recording is kept in the fields instead.
    return Optional.empty();
  }
  

  private void logRequest()
  {
    if (runtimeLogger.isDebugEnabled())
    {
      runtimeLogger.debug("Invoking REST service {0} ({1}) call to {2} {3}",
              restWebService.getClientName(),
              restWebService.getUniqueId(),
              request.method(), request.url());
    }
    logFullRequest();
  }

  private void logFullRequest()
  {
    if (request.hasContent())
    {
      runtimeLogger.debug(">> "+request.content());
    }
  }
  
  private boolean isRequestResponseRecordingEnabled()
  {
    // Recording is on when debug logging is enabled or the service itself enables it.
    if(!runtimeLogger.isDebugEnabled() && !restWebService.isRequestResponseRecordingEnabled())
    {
      return false;
    }
    return true;
  }

  static void afterWrite(WriterInterceptorContext context)
  {
    ExternalRestWebServiceCall call = (ExternalRestWebServiceCall) context.getProperty(ExternalRestWebServiceCall.class.getName());
    call.afterWrite();
  }

  private void afterWrite()
  {
    if(isRequestResponseRecordingEnabled())
    {
      // This relies on start having created requestRecorder under the same recording condition.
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
    stopWatch.stop();
    response.context(responseContext);
    // The status is stored before recording, so the response log and history entry both see it.
    recordResponseContent(responseContext);
    logResponse();
    reportCallHistoryEntry();
  }

  private void recordResponseContent(ClientResponseContext responseContext) throws IOException
  {
    if(isRequestResponseRecordingEnabled())
    {
      var responseBuilder = new ResponseRecorder(responseContext, restWebService.getMaxEntityBytesToRecord());
      response.content(responseBuilder.getResponse());
    }
  }
  
  private void logResponse()
  {
    if (runtimeLogger.isInfoEnabled())
    {
      runtimeLogger.info("REST service {0} ({1}) call to {2} {3} successful executed in {4}. Response status was {5} {6}",
              restWebService.getClientName(),
              restWebService.getUniqueId(),
              request.method(), request.url(),
              NumberFormatWithUnit.formatValue(stopWatch.nanoTime(), NumberFormatWithUnit.NANO_SECONDS, 3),
              response.statusCode(), response.statusReasonPhrase());
    }
    if (response.hasContent())
    {
      runtimeLogger.debug("<< "+response.content());
    }
  }
  
  private void reportCallHistoryEntry()
  {
    createHistoryEntry(null);
            
    restWebService.callExecuted(historyEntry);
  }

  private void createHistoryEntry(Exception error)
  {
    // The elapsed time is read from the stop watch at the moment the entry is built.
    historyEntry = new RestCallHistoryEntry(pmv, processElement, request, response, error, stopWatch.nanoTime(), restWebService.isRequestResponseRecordingEnabled());
  }

  static ExternalRestWebServiceCall currentCall(ClientRequestContext requestContext)
  {
    // Returns null if beforeRequest never stored a call on this request.
    return (ExternalRestWebServiceCall) requestContext.getProperty(ExternalRestWebServiceCall.class.getName());
  }
}
