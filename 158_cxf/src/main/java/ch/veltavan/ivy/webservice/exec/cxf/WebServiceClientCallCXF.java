/*
 * Runs one web service operation through an Apache CXF client and returns its result together with
 * the recorded response SOAP envelope. execute first evaluates an IvyScript that maps process data
 * to the call arguments, then builds a configured CXF client. It invokes the operation inside a
 * tracing span, wrapped by cookie restore and store steps that act only when session handling is
 * set to application-wide. After every invocation, successful or not, the fault string from the
 * fault interceptor is stored in a field that getFaultString returns. The client is always closed
 * when execute finishes.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptExecutor;
import ch.veltavan.ivy.bpm.exec.restricted.scripting.BpmIvyScriptResult;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;
import ch.veltavan.ivy.trace.Attribute;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.ivy.trace.SpanInstance;
import ch.veltavan.ivy.webservice.datamodel.WsParameterDesc;
import ch.veltavan.ivy.webservice.exec.WebServiceCallResult;
import ch.veltavan.ivy.webservice.exec.WebServiceClientCall;
import ch.veltavan.ivy.webservice.exec.WebServiceClientConfig;
import ch.veltavan.ivy.webservice.exec.cxf.internal.ReflectionUtil;
import ch.veltavan.ivy.webservice.exec.cxf.internal.SessionHandling;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.FaultStringRecorderFeature;
import ch.veltavan.ivy.webservice.exec.cxf.internal.feature.LoggingFeature;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.transport.http.Cookie;
import org.apache.cxf.transport.http.HTTPConduit;

public class WebServiceClientCallCXF implements WebServiceClientCall
{
  /**
   * Supplies the call configuration and creates the CXF client used for each execute.
   */
  private final WebServiceClientCXF client;
  private final URL endPoint;
  private final List<String> features;
  /**
   * Passed to the client builder and also checked for the "session.handlingMode" key, which
   * decides whether cookies are shared across calls.
   */
  private final Map<String, Object> properties;
  /**
   * Overwritten by every invocation, so it only reflects the latest execute; it is an empty string
   * when no fault recorder interceptor is installed.
   */
  private String faultString;

  public WebServiceClientCallCXF(WebServiceClientCXF client,
          URL endPoint,
          List<String> features,
          Map<String, Object> properties)
  {
    this.client = client;
    this.endPoint = endPoint;
    this.features = features;
    this.properties = properties;
  }

  @Override
  public String getFaultString()
  {
    return faultString;
  }

  @Override
  public WebServiceCallResult execute() throws Exception
  {
    var operation = client.getWebServiceClientConfig().getWebServiceCallConfig().getOperation();
    // Arguments are mapped before the client is built, so a failing mapping script throws before
    // any client exists that would need closing.
    final Object[] callParams = mapInputParameters(operation);
    var cxfClient = client.createClient(features)
            .configureProperties(properties)
            .configureEndPointAdress(endPoint.toURI())
            .configureSession()
            .toClient();
    try
    {
      // The invocation is passed as a Callable so that withCookies can restore cookies before it
      // runs and store them after it.
      Callable<Object[]> invoke = () -> invokeWebService(operation, callParams, cxfClient);
      var result = withCookies(cxfClient, invoke);
      // The call arguments are passed along because Holder arguments carry out-parameter values
      // back from CXF.
      var value = WsResponseValue.create(result, callParams, client.getWebServiceClientConfig().operation.getParameters());
      // The envelope is read here because the finally block closes the client right after.
      return new WebServiceCallResult(value, recordResponseSoapEnvelope(cxfClient));
    }
    finally
    {
      if (cxfClient != null)
      {
        cxfClient.close();
      }
    }
  }

  /**
   * If the invoker throws, the cookie store step is skipped, so cookies from a failed call are not
   * cached. The cast expects an HTTP transport conduit.
   */
  private Object[] withCookies(Client cxfClient, Callable<Object[]> invoker)
          throws Exception
  {
    var conduit = (HTTPConduit) cxfClient.getConduit();
    restoreCookiesIfNeeded(conduit);
    var results = invoker.call();
    cacheCookiesIfNeeded(conduit);
    return results;
  }

  private Object[] invokeWebService(Operation operation, Object[] callParams, Client cxfClient) throws Exception
  {
    // The span is built lazily through the supplier and closed by the try-with-resources, even
    // when the invocation throws.
    try (var span = Span.openNoAgent(() -> new WsSpan(callParams, cxfClient)))
    {
      Object[] response;
      try
      {
        response = cxfClient.invoke(operation.getName(), callParams);
      }
      catch (Exception ex)
      {
        span.error(ex);
        logException(ex, endPoint, operation);
        // The original exception is rethrown unchanged after it has been marked on the span and
        // logged.
        throw ex;
      }
      finally
      {
        // This runs in finally so that the fault string is updated both on success and on failure.
        this.faultString = recordFaultString(cxfClient);
      }
      return response;
    }
  }

  private static void logException(Exception ex, URL endpoint, Operation operation)
  {
    StringBuilder message = new StringBuilder();
    message.append(
            "Web Service Element: Call to ")
            .append(endpoint)
            .append(" (")
            .append(operation)
            .append(") failed!\n");
    // The error goes to the current process model version's web service runtime log, with the
    // exception attached.
    IProcessModelVersion.current().getRuntimeLog(RuntimeLogCategory.WEB_SERVICE).error(message, ex);
  }

  /**
   * Supplies the span name and attributes and reads the configuration through the enclosing call's
   * client.
   */
  private final class WsSpan implements SpanInstance<Void>
  {
    private final Object[] callParams;
    private final Client cxfClient;

    public WsSpan(Object[] callParams, Client cxfClient)
    {
      this.callParams = callParams;
      this.cxfClient = cxfClient;
    }

    @Override
    public String name()
    {
      return "Web Service " + client.getWebServiceClientConfig().webServiceClientConfig.name();
    }

    @Override
    public List<Attribute> attributes()
    {
      var clientConfig = client.getWebServiceClientConfig();
      var config = clientConfig.webServiceClientConfig;
      var attrs = new ArrayList<Attribute>();
      attrs.add(Attribute.attribute("ivy.webservice.name", config.name()));
      attrs.add(Attribute.attribute("ivy.webservice.description", config.description()));
      attrs.add(Attribute.attribute("http.url", cxfClient.getEndpoint().getEndpointInfo().getAddress()));
      attrs.add(Attribute.attribute("ivy.webservice.famework", config.framework()));
      attrs.add(Attribute.attribute("ivy.webservice.service.class", config.serviceClass()));
      attrs.add(Attribute.attribute("ivy.webservice.operation", clientConfig.operation.getName()));
      // The parameter descriptors and the call arguments are paired by position, because
      // mapInputParameters builds the arguments in descriptor order.
      var index = 0;
      for (var param : clientConfig.operation.getParameters())
      {
        attrs.add(Attribute.attribute("ivy.webservice.param." + param.getName(), paramValue(index++)));
      }
      return attrs;
    }

    /**
     * A null argument array or an index past its end gives an empty string; a null element becomes
     * the text "null" through String.valueOf.
     */
    private String paramValue(int index)
    {
      if (callParams != null && index < callParams.length)
      {
        return String.valueOf(callParams[index]);
      }
      return "";
    }
  }

  /**
   * The generated script assigns a variable for each declared parameter; reading those variables
   * back in declared order keeps the argument array aligned with the descriptors used by WsSpan
   * and WsResponseValue.
   */
  private Object[] mapInputParameters(Operation operation)
  {
    BpmIvyScriptExecutor scriptExecutor = DiCore.getGlobalInjector().getInstance(BpmIvyScriptExecutor.class);
    List<WsParameterDesc> variables = client.getWebServiceClientConfig().operation.getParameters();
    IvyScriptCode paramDefScript = ParameterMappingScript.create(variables, operation.getParameters());
    BpmIvyScriptResult paramResult = scriptExecutor.forScript(paramDefScript).execute();
    return variables.stream().map(var -> paramResult.getValueOfVariableName(var.getName())).toArray(Object[]::new);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void restoreCookiesIfNeeded(HTTPConduit conduit)
  {
    // Cookies are restored only in APPLICATION mode, from a cache keyed by application id, web
    // service client id and operation port.
    if (SessionHandling.APPLICATION.equals(getSessionHandling()))
    {
      var config = client.getWebServiceClientConfig();
      var cachedObject = WebServiceCallLibraryCXF.getCache().get(
              config.app.getId(),
              config.webServiceClientConfig.id(),
              config.getWebServiceCallConfig().getOperation().getPort());
      if (cachedObject != null)
      {
        var cachedCookies = (Map) cachedObject;
        // The cache holds plain objects, so the cached entry is cast to a raw Map; putAll replaces
        // conduit cookies that have the same names.
        conduit.getCookies().putAll(cachedCookies);
      }
    }
  }

  /**
   * Stores the conduit's cookies under the same three keys that restoreCookiesIfNeeded reads, so a
   * later call for the same application, service and port can pick them up.
   */
  private void cacheCookiesIfNeeded(HTTPConduit conduit)
  {
    if (SessionHandling.APPLICATION.equals(getSessionHandling()))
    {
      Map<String, Cookie> cookies = conduit.getCookies();
      WebServiceClientConfig config = client.getWebServiceClientConfig();
      WebServiceCallLibraryCXF.getCache().put(
              config.app.getId(),
              config.webServiceClientConfig.id(),
              config.getWebServiceCallConfig().getOperation().getPort(),
              cookies);
    }
  }

  private SessionHandling getSessionHandling()
  {
    // A missing key or an unrecognized mode name both give OFF; any value is converted to its
    // string form before lookup.
    if (properties.containsKey("session.handlingMode"))
    {
      var value = properties.get("session.handlingMode");
      return SessionHandling.valueOfName(String.valueOf(value)).orElse(SessionHandling.OFF);
    }
    return SessionHandling.OFF;
  }

  /**
   * Looks up the fault recorder among the in-fault interceptors and gives an empty string when
   * none is present.
   */
  private static String recordFaultString(Client cxfClient)
  {
    return ReflectionUtil
            .findInterceptor(cxfClient.getInFaultInterceptors(), FaultStringRecorderFeature.FaultRecorderInterceptor.class)
            .map(FaultStringRecorderFeature.FaultRecorderInterceptor::getFaultString)
            .orElse("");
  }

  private static String recordResponseSoapEnvelope(Client cxfClient)
  {
    var envelope = readSoapEnvelope(cxfClient.getInInterceptors());
    // The normal inbound chain is tried first; the fault chain is used only when that gives a null
    // or empty envelope.
    if (StringUtils.isEmpty(envelope))
    {
      envelope = readSoapEnvelope(cxfClient.getInFaultInterceptors());
    }
    return envelope;
  }

  private static String readSoapEnvelope(List<Interceptor<?>> interceptors)
  {
    return ReflectionUtil
            .findInterceptor(interceptors, LoggingFeature.SoapEnvelopeRecorderInterceptor.class)
            .map(LoggingFeature.SoapEnvelopeRecorderInterceptor::getResponseSoapEnvelope)
            .orElse("");
  }
}
