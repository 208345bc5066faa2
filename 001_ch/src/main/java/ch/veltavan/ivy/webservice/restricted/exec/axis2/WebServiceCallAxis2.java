/*
 * Runs one SOAP operation through a generated Axis2 stub for a process step and packs the result
 * into call parameters. perform starts a time measurement, and init sets up session handling, a
 * default timeout and the endpoint URL. It then calls that endpoint once or walks the fallback
 * list. Each call configures the client options, evaluates the input arguments with the script
 * engine, and invokes the stub method by reflection under the project class loader, recording the
 * response object and a lazily rendered raw response. On failure the exception is unwrapped and
 * logged, the cached session is dropped, and the received SOAP envelope is kept so getFaultString
 * can read its fault reason.
 */
package ch.veltavan.ivy.webservice.restricted.exec.axis2;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.service.WebServiceCallConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Operation;
import ch.veltavan.ivy.process.model.element.value.MacroExpression;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.util.IvyDefaultValues;
import ch.veltavan.ivy.scripting.util.IvyScriptTypeHelper;
import ch.veltavan.ivy.webservice.call.CallParameterObject;
import ch.veltavan.ivy.webservice.call.WebServiceCallParameters;
import ch.veltavan.ivy.webservice.common.CallArgumentsManager;
import ch.veltavan.ivy.webservice.common.IAbortable;
import ch.veltavan.ivy.webservice.restricted.exec.axis2.log.AxisCallLogger;
import ch.veltavan.ivy.webservice.restricted.exec.axis2.session.WebserviceSessionCache;
import ch.veltavan.ivy.webservice.utils.WebServiceConfigHelper;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;
import ch.veltavan.util.BoxingUtil;
import ch.veltavan.util.ILazyValue;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.Pair;
import ch.veltavan.util.ReflectionUtil;
import ch.veltavan.util.javabean.JavaBeanUtil;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.List;


import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.OperationContext;
import org.apache.axis2.databinding.ADBBean;
import org.apache.commons.lang3.time.StopWatch;

@SuppressWarnings("nls")
public class WebServiceCallAxis2 implements IAbortable
{
  /**
   * Name under which perform records each call's response time measurement.
   */
  private static final String PERFORMANCE_WEBSERVICE_AXIS1_WS_RESPONSE_TIME = "performance.ch.veltavan.ivy.webservice.exec.axis2.WebServiceResponseTime";
  private final IIvyScriptContext fContext;
  private final Logger fRuntimeLog;
  private final IIvyScriptEngine fIvyScriptEngine;
  private final ClassLoader fClassLoader;
  private URL fEndPoint;
  /**
   * Set once by the constructor; when true, executeCall does not reuse the HTTP client even if
   * sessions are managed.
   */
  private final boolean fIsLastInvocationFailed;
  private Stub fStubObject;
  private IWebService fWebService;
  private String fWebServiceName;
  /**
   * Timeout that init applies to the client options at the start of every perform: 10 * 60 * 1000
   * = 600000 ms.
   */
  private final long DEFAULT_TIMEOUT = 10 * 60 * 1000; // 10 Minutes
  private final WebServiceCallConfig wsCallConfig;
  private final WebServiceConfigHelper wsConfigHelper;
  private final AxisCallLogger axisLog;
  private final WebserviceSessionCache sessionCache;
  /**
   * Wraps the stub's Axis2 options; macros in its settings are expanded through expand.
   */
  private final ClientOptions clientOptions;
  /**
   * Incoming SOAP envelope of the last failed call, or null; handleCallException fills it and
   * getFaultString reads it.
   */
  private SOAPEnvelope envelope;

  /**
   * Gathers everything a call needs from the script context. The process request stored under
   * "request" supplies the runtime log, the script engine and the project class loader, and the
   * web service settings supply the session cache and the client options. No network work happens
   * here; the endpoint is only resolved when perform runs init.
   */
  public WebServiceCallAxis2(WebServiceCallConfig wsCallConfig,
          IIvyScriptContext context,
          Stub stubServiceClass,
          IWebService _webService,
          WebServiceConfig wsConfigGlobal,
          boolean lastInvocationFailed)
          throws IvyScriptException, PersistencyException
  {
    assert context != null : "Unexpected";
    assert wsConfigGlobal != null : "Unexpected";
    assert stubServiceClass != null : "Unexpected";

    assert context != null : "Input check failed (context not set)";

    this.fStubObject = stubServiceClass;
    this.wsCallConfig = wsCallConfig;
    this.fContext = context;
    this.fWebServiceName = wsConfigGlobal.getName();
    this.fIsLastInvocationFailed = lastInvocationFailed;
    this.fWebService = _webService;

    Operation operation = wsCallConfig.getOperation();
    wsConfigHelper = new WebServiceConfigHelper(wsConfigGlobal.getWsdlGeneratedInfo(), operation);

    IProcessRequest request = (IProcessRequest) context.getObject("request");
    this.fRuntimeLog = request.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE);
    assert fRuntimeLog != null : "Unexpected";

    this.fIvyScriptEngine = request.getProject().getIvyScriptEngine();
    assert fIvyScriptEngine != null : "Unexpected";

    this.fClassLoader = request.getProject().getProjectClassLoader();
    assert fClassLoader != null : "Unexpected";

    this.axisLog = new AxisCallLogger(fRuntimeLog, wsCallConfig.getOperation());
    this.sessionCache = new WebserviceSessionCache(request.getApplication(), fWebService.getSessionHandlingMode(),
            fWebServiceName, wsCallConfig.getOperation());
    // The lambda lets ClientOptions expand macro expressions with this call's script context,
    // falling back to the raw text as expand does.
    this.clientOptions = new ClientOptions(fStubObject._getServiceClient().getOptions(),
            macro -> expand((MacroExpression) macro), fRuntimeLog);
  }

  @Override
  public void abort()
  {}

  /**
   * Describes the call for log output; the endpoint is null until perform has run init.
   */
  public String getAdditionalLogInfo()
  {
    return new StringBuilder("Web Service Call to Service: ").append(fWebServiceName)
            .append(" ").append(wsCallConfig.getOperation())
            .append(" Endpoint: ").append(fEndPoint)
            .toString();
  }

  /**
   * Runs at the start of every perform, so the timeout and endpoint are set again for each call;
   * session handling is set up on the stub before the endpoint is resolved.
   */
  private void init() throws PersistencyException
  {
    sessionCache.initSessionHandling(fStubObject);
    clientOptions.setTimeoutMs(DEFAULT_TIMEOUT);
    fEndPoint = evaluateEndPoint();
  }

  /**
   * Looks up the configured endpoint for the operation's port, expands macros in its address and
   * parses it as a URL; an unknown port or an unparsable address ends in an IvyRuntimeException.
   */
  private URL evaluateEndPoint()
  {
    String portType = wsCallConfig.getOperation().getPort();
    IWebServiceEndpoint endpoint = fWebService.findEndpoint(portType);
    if (endpoint == null)
    {
      throw new IvyRuntimeException(new StringBuilder("Webservice port type '")
              .append(portType).append("'not found for webservice configuration '")
              .append(fWebServiceName).append("'").toString());
    }
    // If macro expansion fails, expand returns the raw address, which is then parsed as is.
    String endpointAddress = expand(new MacroExpression(endpoint.getEndpointAddress()));
    try
    {
      return new URL(endpointAddress);
    }
    catch (Exception ex)
    {
      throw new IvyRuntimeException(new StringBuilder("Invalid webservice endpoint address '")
              .append(endpointAddress).append("' for webservice configuration '")
              .append(fWebServiceName).append("'").toString(), ex);
    }
  }

  /**
   * Returns the evaluated call parameters with the response set; any failure is rethrown after
   * handleCallException has logged it. The measurement is tagged and stopped in the finally block
   * whether the call succeeds or throws.
   */
  public WebServiceCallParameters perform() throws Exception
  {
    ITimeMeasurement measurement = TimeMeasurementFactory.
            createAndStartTimeMeasurement(PERFORMANCE_WEBSERVICE_AXIS1_WS_RESPONSE_TIME);
    try
    {
      init();
      String portType = wsCallConfig.getOperation().getPort();
      List<IWebServiceEndpoint> fallbackEndpoints = fWebService.getFallbackWebServiceEndpoints(portType);
      // A null or empty fallback list means a single attempt at the primary endpoint.
      if (fallbackEndpoints == null || fallbackEndpoints.size() == 0)
      {
        return executeCall(fEndPoint);
      }
      else
      {
        return executeWithFallback(fEndPoint, fallbackEndpoints);
      }
    }
    finally
    {
      measurement.addAdditionalInfo("WebServiceIdentifier", fWebService.getWebServiceIdentifier());
      measurement.addAdditionalInfo("WebServiceName", fWebService.getName());
      measurement.stopAndClose();
    }
  }

  /**
   * Points the stub at the given endpoint, applies authentication, proxy, connection reuse and
   * unchunked transfer to the client options, evaluates the input arguments and invokes the
   * operation. A null response for a non-void operation is replaced by a default object. Any
   * exception, including one wrapped by reflection, goes through handleCallException and is thrown
   * from here.
   */
  private WebServiceCallParameters executeCall(URL endpoint) throws Exception
  {
    if (fStubObject == null)
    {
      throw new Exception(new StringBuilder("Could not instanciate a stub for the web service. Aborting call. Endpoint: ")
              .append(endpoint).toString());
    }
    fStubObject._getServiceClient().setTargetEPR(new EndpointReference(endpoint.toExternalForm()));

    clientOptions.setAuthentication(wsCallConfig.getAuthentication(), fWebService.getAuthentication());
    clientOptions.setupProxy();
    // The HTTP client is reused only when the session is managed and the previous invocation did
    // not fail.
    clientOptions.reUseHttpClient(sessionCache.useManagedSession() & !fIsLastInvocationFailed);
    clientOptions.setChunked(false);

    WebServiceCallParameters webServiceCallParameters = CallArgumentsManager.getEvaluatedCallParams(
            wsConfigHelper.getParameterListForOperation(), wsCallConfig.getOperation(),
            fClassLoader, fIvyScriptEngine, fContext, true);
    try
    {
      ClassLoader oldTcl = Thread.currentThread().getContextClassLoader();
      // The stub method runs with the project class loader as context loader so that classes of
      // the generated code resolve; the finally block restores the old loader even if the call
      // throws.
      Thread.currentThread().setContextClassLoader(fClassLoader);

      Object result = null;
      Pair<ILazyValue, Object> resultPair = null;
      StopWatch executionTime = new StopWatch();
      try
      {
        executionTime.start();
        resultPair = invokeMethod(
                fStubObject,
                wsCallConfig.getOperation().getName(),
                webServiceCallParameters.getInputObjectValues());
        // The stop watch is only stopped on success, and only then is its time logged.
        executionTime.stop();
        result = replaceNullWithDefaultObject(resultPair.getRight());
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(oldTcl);
      }
      axisLog.success(endpoint, executionTime.getNanoTime());
      if (result != null)
      {
        webServiceCallParameters.setReturnObject(new CallParameterObject("response", result));
      }
      // The raw response is set even when the result is null.
      webServiceCallParameters.setReturnSOAPenvelope(resultPair.getLeft());
      webServiceCallParameters.setLastInvocationFailed(false);
      return webServiceCallParameters;
    }
    catch (Exception ex)
    {
      throw handleCallException(endpoint, webServiceCallParameters, ex);
    }
  }

  /**
   * Marks the parameters as failed, builds a log message from the exception and returns the
   * exception for the caller to throw. An InvocationTargetException is unwrapped to the stub's own
   * exception when that is an Exception. An AxisFault without a message is wrapped in an
   * IllegalStateException that explains the missing faultstring. Errors while building the message
   * are ignored, so the original failure still reaches the caller.
   */
  private Exception handleCallException(URL endpoint, WebServiceCallParameters webServiceCallParameters, Exception ex)
          throws IntrospectionException, Exception
  {
    webServiceCallParameters.setLastInvocationFailed(true);
    String responseStr = null;
    try
    {
      if (ex instanceof InvocationTargetException)
      {
        responseStr = getErrorMessages(((InvocationTargetException) ex).getTargetException());
        if (((InvocationTargetException) ex).getTargetException() instanceof Exception)
        {
          ex = (Exception) ((InvocationTargetException) ex).getTargetException();
          if (ex instanceof AxisFault)
          {
            AxisFault fault = (AxisFault) ex;
            if (fault.getMessage() == null)
            {
              ex = new IllegalStateException("SOAP fault without <faultstring> returned from the Webservice. The webservice should add <faultstring> to the SOAP fault message to provide more information.", fault);
            }
          }
        }
      }
      else
      {
        responseStr = getErrorMessages(ex);
      }
    }
    catch (Exception e)
    {}
    // Each input object is dumped as a bean, and the dumps are concatenated into the error log
    // entry.
    CallParameterObject[] inputObjects = webServiceCallParameters.getInputObjects();
    String params = "";
    for (int i = 0; i < inputObjects.length; i++)
    {
      params += JavaBeanUtil.dumpBean(inputObjects[i]);
    }
    axisLog.error(endpoint, ex, responseStr, params);
    // The cached session is dropped after a failure so the next call does not reuse it.
    sessionCache.removeCachedSession();
    // no incoming message exists if the call failed before a response arrived
    OperationContext lastOperation = fStubObject._getServiceClient().getLastOperationContext();
    MessageContext inMessage = lastOperation == null ? null : lastOperation.getMessageContext("In");
    envelope = inMessage == null ? null : inMessage.getEnvelope();
    return ex;
  }

  private String getErrorMessages(Throwable ex)
  {
    return new StringBuilder("Exception's localizedMessage: ").append(ex.getLocalizedMessage())
            .append(", message: ").append(ex.getMessage()).toString();
  }

  /**
   * Replaces a null result with the default object of the operation's return class unless the
   * return type is void. If the class cannot be loaded, the error is logged, an assertion fails
   * when assertions are enabled, and null is returned.
   */
  private Object replaceNullWithDefaultObject(Object result)
  {
    String returnClassName = wsConfigHelper.getReturnType();
    if ((result == null) && (!"void".equalsIgnoreCase(returnClassName)))
    {
      try
      {
        Class<?> returnClass = Class.forName(returnClassName, true, fClassLoader);
        return IvyDefaultValues.getDefaultObject(returnClass);
      }
      catch (Exception ex)
      {
        String errMsg = "Cannot find default object: ";
        assert false : errMsg + ex;
        fRuntimeLog.error(errMsg, ex);
      }
    }
    return result;
  }

  /**
   * Expands macros in the raw template with this call's context and script engine; on any failure
   * the error is logged and the unexpanded template is returned.
   */
  private String expand(MacroExpression macro)
  {
    String template = macro.getRawMacro();
    try
    {
      return MacroExpanderFactory.getInstance().expandMacros(template, fContext, fIvyScriptEngine, false);
    }
    catch (Exception ex)
    {
      fRuntimeLog.error(new StringBuilder("could not expand Macros for template: \"")
              .append(template).append("\". Using template unexpanded").toString(), ex);
    }

    return template;
  }

  /**
   * Tries endpoints in order. Iteration 0 uses the primary endpoint and iteration i uses fallback
   * i - 1, so the loop covers the primary and every fallback but the last, and exceptions inside
   * it are swallowed. The last fallback is called after the loop, and its exception propagates.
   * Example with two fallbacks: the primary, then fallback 0 in the loop, then fallback 1 after
   * it.
   */
  private WebServiceCallParameters executeWithFallback(URL endPoint, List<IWebServiceEndpoint> fallbackEndpoints)
          throws Exception
  {
    for (int i = 0; i < fallbackEndpoints.size(); i++)
    {
      URL currEndPointToCall;
      if (i == 0)
      {
        currEndPointToCall = endPoint;
      }
      else
      {
        IWebServiceEndpoint callEntry = fallbackEndpoints.get(i - 1);
        // Entries with a null or empty address are logged with their position and skipped rather
        // than attempted.
        if ((callEntry.getEndpointAddress() == null) || (callEntry.getEndpointAddress().length() == 0))
        {
          fRuntimeLog.error("WS fallback server is invalid at position: {0} of {1}, skipped!",
                  new Object[] { i, fWebServiceName });
          continue;
        }
        currEndPointToCall = new URL(expand(new MacroExpression(callEntry.getEndpointAddress())));
      }
      try
      {
        return executeCall(currEndPointToCall);
      }
      catch (Throwable e)
      {}
    }

    // If the last entry has no address, the call fails with InvalidParameterException and no
    // further attempt is made.
    IWebServiceEndpoint callEntry = fallbackEndpoints.get(fallbackEndpoints.size() - 1);
    if ((callEntry.getEndpointAddress() == null) || (callEntry.getEndpointAddress().length() == 0))
    {
      throw new InvalidParameterException(
              new StringBuilder("Last WS fallback server entry is invalid of ")
                      .append(fWebServiceName).toString());
    }
    return executeCall(new URL(expand(new MacroExpression(callEntry.getEndpointAddress()))));
  }

  /**
   * Finds the first stub method with the operation's name, unboxes the arguments to match its
   * parameter types and invokes it. On success the session is cached, and the response is returned
   * twice: as lazy text on the left and as the object on the right. An IllegalArgumentException
   * from reflection is replaced by a more detailed one; other exceptions, such as
   * InvocationTargetException, pass through to executeCall.
   */
  private Pair<ILazyValue, Object> invokeMethod(Stub stubObj, String operationName, Object[] args) throws Exception
  {
    Method wsMethod = (Method) ReflectionUtil.getFirstMethodOfClass(stubObj.getClass(), operationName);
    if (wsMethod == null)
    {
      throw new IllegalArgumentException(new StringBuilder("Webservice operation '").append(operationName)
              .append("' not found on sub class '").append(stubObj.getClass().getName()).append("'").toString());
    }
    try
    {
      axisLog.invoke(operationName, args);
      Object soapResultWrapper = wsMethod.invoke(stubObj, BoxingUtil.unboxArrayMethodArguments(wsMethod.getParameterTypes(), args));
      sessionCache.cacheSession(() -> fStubObject._getServiceClient());
      ILazyValue soapResponse = extractTextResponse(soapResultWrapper);
      return new Pair<ILazyValue, Object>(soapResponse, soapResultWrapper);
    }
    catch (IllegalArgumentException ex)
    {
      throw createDetailedException(wsMethod, args, ex);
    }
  }

  /**
   * Lazily provides the raw response as text; ADB beans are serialized back to XML.
   */
  private ILazyValue extractTextResponse(Object soapResultWrapper)
  {
    // Text returned whenever the response cannot be rendered, including a null response.
    String noSoapResponseAsText = "<could not read raw SOAP response>";
    if (soapResultWrapper instanceof ADBBean)
    {
      final ADBBean responseBean = (ADBBean) soapResultWrapper;
      return new ILazyValue()
      {
        @Override
        public Object getValue()
        {
          try
          {
            // write the bean's XML into a string
            return responseBean.getOMElement(null, OMAbstractFactory.getOMFactory()).toString();
          }
          catch (Exception ex)
          {
            fRuntimeLog.warn("Could not read raw SOAP response stream!", ex);
            return noSoapResponseAsText;
          }
        }
      };
    }
    // Non-ADB responses fall back to toString, which is evaluated only when the value is
    // requested.
    return new ILazyValue()
    {
      @Override
      public Object getValue()
      {
        if (soapResultWrapper != null)
        {
          return soapResultWrapper.toString();
        }
        else
        {
          return noSoapResponseAsText;
        }
      }
    };
  }

  /**
   * Explains a reflective argument mismatch. If every non-null argument is compatible under the
   * script type rules, the failure is attributed to null arguments. Otherwise each non-null
   * argument that Class.isAssignableFrom rejects is listed with its expected and actual type
   * names. If none is listed, the original cause is returned.
   */
  private Exception createDetailedException(Method wsMethod, Object[] args, IllegalArgumentException cause)
  {
    boolean allParamsAreCompatible = true;
    Class[] paramTypes = wsMethod.getParameterTypes();
    for (int i = 0; i < paramTypes.length; i++)
    {
      if (args[i] != null)
      {
        if (!(IvyScriptTypeHelper.isAssignableFrom(paramTypes[i], args[i].getClass())))
        {
          allParamsAreCompatible = false;
        }
      }
    }
    if (allParamsAreCompatible)
    {
      String errMsg = "Some parameter(s) are null! (they should have been set)";
      fRuntimeLog.error(errMsg, cause);
      return new IllegalArgumentException(errMsg, cause);
    }

    StringBuffer argumentDetails = new StringBuffer();
    Class[] types = wsMethod.getParameterTypes();
    int counter = 0;
    for (int index = 0; index < types.length; index++)
    {
      if ((args[index] != null) && (!types[index].isAssignableFrom(args[index].getClass())))
      {
        counter++;
        argumentDetails.append("\nArgument ");
        argumentDetails.append(index);
        argumentDetails.append(" should have type ");
        argumentDetails.append(types[index].getName());
        argumentDetails.append("\n          found was ");
        argumentDetails.append(args[index].getClass().getName());
      }
    }
    if (counter > 0)
    {
      StringBuffer detailMessage = new StringBuffer();
      detailMessage.append(cause.getMessage());
      // The wording switches between singular and plural on the mismatch count; for example, one
      // mismatch gives "argument ... has wrong type".
      detailMessage.append(counter == 1 ? "\nThe following argument of the method " : "\nThe following arguments of the method ");
      detailMessage.append(wsMethod.getName());
      detailMessage.append(counter == 1 ? " has wrong type" : " have wrong type");
      detailMessage.append(argumentDetails.toString());
      fRuntimeLog.error(detailMessage, cause);
      return new IllegalArgumentException(detailMessage.toString());
    }
    return cause;
  }

  /**
   * Returns "?" until init has resolved the endpoint.
   */
  public String getEndPoint()
  {
    return fEndPoint == null ? "?" : fEndPoint.toExternalForm();
  }

  public String getUserName()
  {
    return clientOptions.getUserName();
  }

  /**
   * Reads the reason text of a SOAP fault in the envelope kept from the last failed call; returns
   * null when there is no envelope, no fault, or reading it fails.
   */
  public String getFaultString()
  {
    try
    {
      if (envelope == null || !envelope.getBody().hasFault())
      {
        return null;
      }
      SOAPFault fault = envelope.getBody().getFault();
      return fault.getReason().getText();
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
