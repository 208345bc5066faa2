/*
 * Runs one SOAP call on a pooled client, trying the main endpoint and then each fallback endpoint
 * in order until one succeeds. executeWebServiceCall resolves the endpoints through
 * EndpointEvaluator and takes the properties from PropertiesEvaluator. It then creates and times a
 * call for each endpoint it tries, records every attempt in the runtime web service's history and
 * counts failures in its error statistics. The last created call is kept so its fault string can
 * be read after a failure. close returns the client to WebServiceClientHolder for reuse.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.webservice.client.WebServiceClientFeature;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceOperation;
import ch.veltavan.ivy.webservice.exec.WebServiceCallResult;
import ch.veltavan.ivy.webservice.exec.WebServiceClient;
import ch.veltavan.ivy.webservice.exec.WebServiceClientCall;
import ch.veltavan.ivy.webservice.exec.WebServiceClientCallConfig;
import ch.veltavan.ivy.webservice.internal.execution.ExternalSoapWebService;
import ch.veltavan.ivy.webservice.internal.execution.SoapCallHistoryEntry;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.StopWatch;

public class WebServiceCallRequest {

  private final WebServiceClient webServiceClient;
  private final ExternalSoapWebService runtimeWebService;
  private final Logger runtimeLog;

  private final PropertiesEvaluator propertiesProvider;
  private final EndpointEvaluator endpointExpander;
  private final WebServiceClientHolder webServiceClientHolder;
  /**
   * Overwritten on each endpoint attempt; stays null until the first call is created.
   */
  private WebServiceClientCall webServiceClientCall;

  public WebServiceCallRequest(WebServiceClient webServiceClient, ExternalSoapWebService runtimeWebService,
          Logger runtimeLog, PropertiesEvaluator propertiesProvider, EndpointEvaluator endpointExpander,
          WebServiceClientHolder webServiceClientHolder) {
    this.webServiceClient = webServiceClient;
    this.runtimeWebService = runtimeWebService;
    this.runtimeLog = runtimeLog;
    this.propertiesProvider = propertiesProvider;
    this.endpointExpander = endpointExpander;
    this.webServiceClientHolder = webServiceClientHolder;
  }

  public WebServiceCallResult executeWebServiceCall() throws Exception {
    try {
      return execute();
    } catch (InvocationTargetException ex) {
      Throwable cause = ex.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw ex;
    }
  }


  private WebServiceCallResult execute() throws Exception {
    OperationExecutionCounter.StopWatch watch = runtimeWebService.start();
    // Endpoint resolution sits inside the try, so an unknown port type or an invalid main address
    // also increments the error count and is still timed.
    try {
      URL mainEndpoint = endpointExpander.getMainEndpoint();
      List<URL> fallbackEndpoints = endpointExpander.getFallbackEndpoints();
      //execute call
      List<URL> endpoints = new ArrayList<>();
      // The main endpoint goes first, so fallbacks are tried only after it fails.
      endpoints.add(mainEndpoint);
      endpoints.addAll(fallbackEndpoints);
      return executeCalls(endpoints);
    } catch (Exception ex) {
      runtimeWebService.increaseErrors();
      throw ex;
    } finally {
      watch.stop();
    }
  }

  private WebServiceCallResult executeCalls(List<URL> endpoints) throws Exception {
    List<WebServiceClientFeature> features = runtimeWebService.getConfiguration().features();
    List<String> classes = features.stream().map(WebServiceClientFeature::clazz).toList();
    var properties = propertiesProvider.getProperties();
    for (var endpointIterator = endpoints.iterator(); endpointIterator.hasNext(); ) {
      URL endpoint = endpointIterator.next();
      try {
        var config = new WebServiceClientCallConfig(endpoint, classes, properties);
        webServiceClientCall = webServiceClient.createCall(config);
        return withStopWatch(() -> webServiceClientCall.execute(), endpoint);
      } catch (Exception ex) {
        // A failure on any endpoint except the last is discarded and the next endpoint is tried;
        // only the last endpoint's exception reaches the caller. For example, with the main
        // endpoint plus two fallbacks, the call fails only if all three fail, and the third error
        // is the one thrown.
        if (!endpointIterator.hasNext()) {
          throw ex;
        }
      }
    }
    // Reached only if the endpoint list is empty.
    throw new IvyRuntimeException("No endpoint definied for " + runtimeWebService.getConfiguration().name());
  }

  private WebServiceCallResult withStopWatch(Callable<WebServiceCallResult> invoker, URL endpoint) throws Exception {
    StopWatch executionTime = new StopWatch();
    Exception error = null;
    executionTime.start();
    WebServiceCallResult result = null;
    try {
      result = invoker.call();
      // Elapsed time is read while the watch is still running, so the logged figure can differ
      // slightly from the one stored in history.
      runtimeLog.info("Web Service Element: Call to " + endpoint + " (" + getWebServiceCallConfig().getOperation() + ") successfully executed in "
              + executionTime.getTime(TimeUnit.MILLISECONDS) + " milliseconds.");
    } catch (Exception ex) {
      error = ex;
      throw ex;
    } finally {
      executionTime.stop();
      // Runs on success and on failure alike. error stays null on success, which lets history
      // entries tell the two apart.
      addHistory(endpoint, executionTime.getTime(TimeUnit.MILLISECONDS), executionTime.getStopInstant(), error);
    }
    return result;
  }

  private void addHistory(URL endpoint, long executionTime, Instant instant, Exception error) {
    var historyEntry = new SoapCallHistoryEntry(endpoint, executionTime, instant, getWebServiceCallConfig().getOperation(), error);
    runtimeWebService.addToHistory(historyEntry);
  }

  String getFaultString() {
    // Returns "?" when no call was ever created, e.g. when endpoint resolution failed before the
    // first attempt.
    return Optional.ofNullable(webServiceClientCall)
            .map(WebServiceClientCall::getFaultString)
            .orElse("?");
  }

  IWebServiceOperation getOperation() {
    return webServiceClient.getWebServiceClientConfig().operation;
  }

  private WebServiceCallConfig getWebServiceCallConfig() {
    return webServiceClient.getWebServiceClientConfig().getWebServiceCallConfig();
  }

  public void close() {
    // Hands the client back to the holder's pool. The holder drops it if no pool exists for the
    // current class loader.
    webServiceClientHolder.giveback(webServiceClient);
  }
}
