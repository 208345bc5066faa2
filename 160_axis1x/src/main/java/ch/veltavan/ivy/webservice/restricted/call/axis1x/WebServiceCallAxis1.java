/*
 * Performs one SOAP operation call through an Axis 1 generated client stub and reports the
 * request, response and failures to the project's web service runtime log. The constructor takes
 * the runtime log, IvyScript engine and project class loader from the process request in the
 * script context. perform() resolves the endpoint for the operation's port and hands it to
 * executeCall, either directly or through executeCallMultiple when fallback endpoints exist.
 * executeCall builds a stub for each endpoint tried and records currentEndpoint, stub and
 * messageContext. getEndPoint, getUserName and getFaultString therefore describe the last endpoint
 * that was tried.
 */
package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.application.restricted.IWebServiceEndpoint;
import ch.veltavan.ivy.application.value.WebServiceAuthentication;
import ch.veltavan.ivy.macro.MacroExpanderFactory;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.service.WebServiceCallConfig;
import ch.veltavan.ivy.process.model.element.activity.value.ws.Authentication;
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
import ch.veltavan.ivy.webservice.utils.WebServiceConfigHelper;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.log.Logger;
import ch.veltavan.measure.ITimeMeasurement;
import ch.veltavan.measure.TimeMeasurementFactory;
import ch.veltavan.util.BoxingUtil;
import ch.veltavan.util.ReflectionUtil;
import ch.veltavan.util.javabean.JavaBeanUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.List;

import javax.xml.soap.SOAPFault;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("rawtypes")
public class WebServiceCallAxis1 implements IAbortable
{
  /**
   * Key under which every perform() call records its response time measurement.
   */
  private static final String PERFORMANCE_WEBSERVICE_AXIS1_WS_RESPONSE_TIME = "performance.ch.veltavan.ivy.webservice.exec.axis1.WebServiceResponseTime";

  private static final Logger LOGGER = Logger.getClassLogger(WebServiceCallAxis1.class);

  private WebServiceCallConfig wsCallConfig;
  private IIvyScriptContext context;
  private Stub stub;
  private Method methodToInvokeOnLocator;
  private Service locatorObj;
  /**
   * Starts empty so getEndPoint answers "?" until executeCall has run.
   */
  private String currentEndpoint = "";
  private Logger runtimeLog;
  private IIvyScriptEngine ivyScriptEngine;
  private ClassLoader classLoader;
  private final WebServiceConfig fConfigWebServiceGlobal;

  private IWebService fWebService;
  private final WebServiceConfigHelper wsConfigHelper;
  /**
   * Message context of the last stub invocation; stays null until executeCall reaches its inner
   * finally block, and getFaultString reads the response from it.
   */
  private MessageContext messageContext;

  /**
   * The script context must hold an IProcessRequest under the key "request"; the runtime log,
   * script engine and class loader are all taken from it.
   */
  public WebServiceCallAxis1(WebServiceCallConfig _configurationHolder,
                             IIvyScriptContext _context,
                             Method _methodToInvokeOnLocator,
                             Service _locatorObj,
                             WebServiceConfig wsConfigGlobal,
                             IWebService _webService) throws IvyScriptException, PersistencyException
  {
    wsCallConfig = _configurationHolder;
    context = _context;
    methodToInvokeOnLocator = _methodToInvokeOnLocator;
    locatorObj = _locatorObj;
    fConfigWebServiceGlobal = wsConfigGlobal;
    fWebService = _webService;
    Operation operation = _configurationHolder.getOperation();
    wsConfigHelper = new WebServiceConfigHelper(wsConfigGlobal.getWsdlGeneratedInfo(), operation);
    IProcessRequest request = (IProcessRequest)context.getObject("request");
    this.runtimeLog = request.getRuntimeLog(RuntimeLogCategory.WEB_SERVICE);
    this.ivyScriptEngine = request.getProject().getIvyScriptEngine();
    this.classLoader = request.getProject().getProjectClassLoader();

    assert this.runtimeLog != null : "Unexpected";
    assert this.ivyScriptEngine != null : "Unexpected";
    assert this.classLoader != null : "Unexpected";
  }

  /**
   * Does nothing, so a call already under way is not interrupted.
   */
  public void abort()
  {
  }

  /**
   * The measurement is stopped in finally and tagged with the service identifier and name, so
   * failed calls are timed as well.
   */
  public WebServiceCallParameters perform() throws Exception
  {
    assert this.context != null : "Input check failed. Context must not be null";

    ITimeMeasurement measurement = TimeMeasurementFactory.createAndStartTimeMeasurement(PERFORMANCE_WEBSERVICE_AXIS1_WS_RESPONSE_TIME);
    try {
      // Set on the shared locator before executeCall asks it for a stub.
      this.locatorObj.setMaintainSession(this.fWebService.isTransportSession());

      String portType = this.wsCallConfig.getOperation().getPort();
      String endPointStr = fWebService.findEndpoint(portType).getEndpointAddress();
      List<IWebServiceEndpoint> fallbackEndpoints = fWebService.getFallbackWebServiceEndpoints(portType);
      try {
        // The configured address is first evaluated as IvyScript; any failure, including a
        // non-String result, leaves the raw address in place.
        endPointStr = (String)this.ivyScriptEngine.execute(endPointStr, this.context);
      }
      catch (Exception ex) {
        // not a script: use the configured address as it is
      }

      URL endPoint = new URL(endPointStr);
      if ((endPoint.getPort() == -1) && (endPoint.getProtocol().equalsIgnoreCase("http"))) {
        endPoint = new URL(endPoint.getProtocol(), endPoint.getHost(), 80, endPoint.getFile());
      }

      // With no fallbacks there is a single attempt, and its exception reaches the caller.
      if ((fallbackEndpoints == null) || (fallbackEndpoints.size() == 0)) {
        return executeCall(endPoint);
      }

      return executeCallMultiple(endPoint, fallbackEndpoints);
    }
    finally
    {
      measurement.addAdditionalInfo("WebServiceIdentifier", this.fWebService.getWebServiceIdentifier());
      measurement.addAdditionalInfo("WebServiceName", this.fWebService.getName());
      measurement.stopAndClose();
    }
  }

  /**
   * With fallbacks [A, B], the loop tries the primary endpoint and then A, ignoring their
   * failures. B, the last entry, is then called after the loop, and its exception propagates. With
   * one fallback [A], the loop tries only the primary endpoint and then A is called.
   */
  private WebServiceCallParameters executeCallMultiple(URL endPoint, List<IWebServiceEndpoint> fallbackEndpoints) throws Exception
  {
    for (int i = 0; i < fallbackEndpoints.size(); i++) {
      URL currEndPointToCall = null;
      if (i == 0)
      {
        currEndPointToCall = endPoint;
      }
      else
      {
        IWebServiceEndpoint callEntry = fallbackEndpoints.get(i - 1);
        if ((callEntry.getEndpointAddress() == null) || (callEntry.getEndpointAddress().length() == 0))
        {
          // The logged position is 1-based within the fallback list; the entry is skipped without
          // counting as an attempt.
          this.runtimeLog.error("WS fallback server is invalid at position: {0} of {1}, skipped!", new Object[] { Integer.valueOf(i), getWebServiceName() });
          continue;
        }
        currEndPointToCall = new URL(callEntry.getEndpointAddress());
      }

      // Any Throwable, errors included, only moves on to the next endpoint, and the failure is not
      // kept.
      try {
        return executeCall(currEndPointToCall);
      }
      catch (Throwable e)
      {
        // try the next endpoint
      }
    }

    // The last fallback is called outside the loop so that its failure is the one the caller sees;
    // an empty address there raises InvalidParameterException instead.
    IWebServiceEndpoint callEntry = fallbackEndpoints.get(fallbackEndpoints.size() - 1);
    if ((callEntry.getEndpointAddress() == null) || (callEntry.getEndpointAddress().length() == 0))
      throw new InvalidParameterException("Last WS fallback server entry is invalid of " + this.fConfigWebServiceGlobal.getName());
    return executeCall(new URL(callEntry.getEndpointAddress()));
  }

  /**
   * Builds a stub for the endpoint, applies credentials, evaluates the arguments, invokes the
   * operation and returns the arguments together with the result and response envelope. Every
   * exception after argument evaluation is logged with the parameters and then rethrown.
   */
  private WebServiceCallParameters executeCall(URL endpoint) throws Exception
  {
    this.currentEndpoint = endpoint.toString();
    Object[] argsForStub = new Object[] { endpoint };

    // The locator method is called with the endpoint URL as its only argument and must return an
    // Axis Stub.
    this.stub = ((Stub)this.methodToInvokeOnLocator.invoke(this.locatorObj, argsForStub));

    if (this.stub == null) {
      throw new Exception("Could not instanciate a stub for the web service. Aborting call. Endpoint: " + endpoint);
    }

    Authentication authentication = this.wsCallConfig.getAuthentication();

    // Element-level credentials replace the service-level ones, but only for HTTP basic; with an
    // empty user no credentials are set at all.
    if (authentication.doOverrideGlobal()) {
      if (authentication.getUser().isNotEmpty()) {
        if (authentication.getMethod() != Authentication.AuthenticationMethod.HTTP_BASIC) {
          throw new UnsupportedOperationException(
            "Unsupported authenthication type for AXIS v1.x (try to use Axis 2.x instead)! (id:" + this.wsCallConfig.getWebserviceConfigId() + ")");
        }

        this.stub.setUsername(expand(authentication.getUser()));
        this.stub.setPassword(expand(authentication.getPassword()));
      }
    }
    else {
      // Service-level credentials apply only when the type is not blank, and only "basic" or
      // "http_basic" are accepted, in any case.
      WebServiceAuthentication wsAuthentication = this.fWebService.getAuthentication();
      String authType = wsAuthentication.getType();
      if (!StringUtils.isBlank(authType)) {
        if ((!"basic".equalsIgnoreCase(authType)) && (!"http_basic".equalsIgnoreCase(authType))) {
          throw new UnsupportedOperationException("Authentication type is not supported in Axis1 mode: '" + authType + "'");
        }

        this.stub.setUsername(expand(new MacroExpression(wsAuthentication.getUserName())));
        this.stub.setPassword(expand(new MacroExpression(wsAuthentication.getPassword())));
      }
    }

    // Arguments are evaluated before the try, so a failure here is thrown without the parameter
    // dump in the runtime log.
    WebServiceCallParameters webServiceCallParameters = CallArgumentsManager.getEvaluatedCallParams(this.wsConfigHelper.getParameterListForOperation(), this.wsCallConfig.getOperation(), this.classLoader, this.ivyScriptEngine, this.context, false);
    try
    {
      try
      {
        // A failure to set the timeout is only logged; the call still proceeds.
        this.stub.setTimeout(0);
      }
      catch (Throwable t)
      {
        assert false : "Could not set the timeout on the underlying axis web service client stub.";
        LOGGER.error("Could not set the timeout on the underlying axis web service client stub.", t);
      }

      // The project class loader is the thread's context loader during the invocation, and the
      // finally block restores the previous one even when the call throws.
      ClassLoader oldOne = Thread.currentThread().getContextClassLoader();
      ClassLoader ourOne = this.classLoader;
      Thread.currentThread().setContextClassLoader(ourOne);

      Object result = null;
      long executionTime = 0L;
      try {
        Object cookieProp = this.stub._getProperty("Cookie");
        LOGGER.debug("Cookie [before]: {0}", new Object[] { cookieProp == null ? "<null>" : cookieProp });
        // Holds the start time and then the elapsed nanoseconds.
        executionTime = System.nanoTime();
        result = invokeMethod(this.stub, this.wsCallConfig.getOperation().getName(), webServiceCallParameters.getInputObjectValues());
        executionTime = System.nanoTime() - executionTime;

        String returnClassName = this.wsConfigHelper.getReturnType();

        // A null result for a non-void, non-empty return type is replaced by the IvyScript default
        // for that class; if the class cannot be loaded, the result stays null.
        if ((result == null) && 
          (!"void".equalsIgnoreCase(returnClassName)) && (!"".equalsIgnoreCase(returnClassName)))
          try
          {
            Class<?> returnClass = Class.forName(returnClassName, true, ourOne);
            result = IvyDefaultValues.getDefaultObject(returnClass);
          } catch (Exception ex) {
            assert false : "Cannot find default object: " + ex;
          }
      }
      finally {
        // Captured in finally so that getFaultString can read a fault response even when the
        // invocation threw.
        Call call = this.stub._getCall();
        this.messageContext = call == null ? null : call.getMessageContext();
        Thread.currentThread().setContextClassLoader(oldOne);
      }

      String requestStr = null;
      String responseStr = null;

      // If no message context was captured, the resulting exception is caught and its message is
      // logged in place of the request.
      try
      {
        requestStr = this.messageContext.getRequestMessage().getSOAPEnvelope().toString();
        responseStr = this.messageContext.getResponseMessage().getSOAPEnvelope().toString();
      } catch (Exception ex) {
        requestStr = "Exception occured in logging: " + ex.getMessage();
        responseStr = "";
      }
      // Nanoseconds are converted by integer division, e.g. 2,500,000 ns is logged as 2 milli
      // seconds.
      this.runtimeLog.info("Web Service Element: Call to " + this.currentEndpoint + " (" + this.wsCallConfig.getOperation() + ") suceessfully executed in " + executionTime / 1000000L + " milli seconds!", new Object[] { "\r\n\r\nREQUEST:\r\n--------\r\n" + requestStr + "\r\n\r\nRESPONSE:\r\n--------\r\n" + responseStr });

      // The response object is added only when non-null, while the response envelope string is
      // always set, possibly empty.
      if (result != null) {
        webServiceCallParameters.setReturnObject(new CallParameterObject("response", result));
      }

      webServiceCallParameters.setReturnSOAPenvelopeAsStr(responseStr);

      return webServiceCallParameters;
    }
    catch (Exception ex)
    {
      logExceptionToRuntimeLog(webServiceCallParameters, ex);

      throw ex;
    }
  }

  /**
   * Each input object is dumped as a bean; if dumping fails, the error is logged separately and
   * the call failure is still logged with whatever was collected.
   */
  private void logExceptionToRuntimeLog(WebServiceCallParameters webServiceCallParameters, Exception ex) {
    String params = "";
    try
    {
      CallParameterObject[] inputObjects = webServiceCallParameters.getInputObjects();
      for (int i = 0; i < inputObjects.length; i++)
        params = params + JavaBeanUtil.dumpBean(inputObjects[i]);
    }
    catch (Exception exception) {
      LOGGER.error("Can not evaluate webservice parameters for log", exception);
    }

    this.runtimeLog.error("Web Service Element: Call to " + this.currentEndpoint + " (port: " + this.wsCallConfig.getOperation().getPort() + ", operation: " + this.wsCallConfig.getOperation().getName() + ") failed !  \n***PARAMETERS***\n" + params + "***RESPONSE***\n" + getErrorMessages(ex), ex);
  }

  /**
   * When macro expansion fails, the unexpanded raw template is used as the value.
   */
  private String expand(MacroExpression macro)
  {
    String template = macro.getRawMacro();
    try {
      return MacroExpanderFactory.getInstance().expandMacros(
        template, this.context, this.ivyScriptEngine, false);
    }
    catch (Exception ex) {
    }
    return template;
  }

  /**
   * Selects the stub method by operation name alone and unboxes the arguments against that
   * method's parameter types before invoking it.
   */
  private Object invokeMethod(Object stubObj, String _operationName, Object[] args) throws Exception
  {
    Method wsMethod = ReflectionUtil.getFirstMethodOfClass(stubObj.getClass(), _operationName);

    Class[] paramTypes = wsMethod.getParameterTypes();
    try {
      Object result = wsMethod.invoke(stubObj, BoxingUtil.unboxArrayMethodArguments(paramTypes, args));

      return result;
    }
    catch (IllegalArgumentException e) {
      // The IllegalArgumentException is rethrown with a diagnosis: null arguments when all types
      // fit, otherwise a list of the mismatched arguments.
      IllegalArgumentException ex = e;

      // This first pass uses IvyScript's compatibility rules; a null argument counts as
      // compatible.
      boolean allParamsAreCompatible = true;
      for (int i = 0; i < paramTypes.length; i++) {
        if ((args[i] == null) || 
          (IvyScriptTypeHelper.isAssignableFrom(paramTypes[i], args[i].getClass()))) continue;
        allParamsAreCompatible = false;
      }

      if (allParamsAreCompatible)
        ex = new IllegalArgumentException("Some parameter(s) are null! (they should have been set)", ex);
      else
      {
        StringBuffer sb = new StringBuffer();
        Class[] types = wsMethod.getParameterTypes();
        int counter = 0;
        // This second pass uses strict Class.isAssignableFrom. If it finds no mismatch, the
        // original exception is rethrown unchanged.
        for (int i = 0; i < types.length; i++) {
          if ((args[i] == null) || (types[i].isAssignableFrom(args[i].getClass())))
            continue;
          counter++;
          sb.append("\nArgument ").append(i).append(" should have type ").append(types[i].getName()).append("\n          found was ").append(args[i].getClass().getName());
        }

        if (counter > 0)
        {
          StringBuffer message = new StringBuffer();
          // One mismatch gives "argument ... has wrong type", and more than one gives "arguments
          // ... have wrong type", followed by the expected and found class of each.
          message.append(ex.getMessage())
          .append(counter == 1 ? "\nThe following argument of the method " : "\nThe following arguments of the method ")
          .append(wsMethod.getName())
          .append(counter == 1 ? " has wrong type" : " have wrong type")
          .append(sb.toString());
          ex = new IllegalArgumentException(message.toString());
        }
      }
      throw ex;
    }
    catch (InvocationTargetException invocationEx)
    {
      // The stub's own exception is thrown instead of the reflection wrapper. An AxisFault with no
      // message is rebuilt from its code, reason, actor and details.
      Object targetException = invocationEx.getTargetException();
      if ((targetException instanceof AxisFault)) {
        AxisFault fault = (AxisFault)targetException;
        if (fault.getMessage() == null)
        {
          targetException = new AxisFault(fault.getFaultCode(), fault.getFaultReason(), fault.getFaultActor(), fault.getFaultDetails());
        }
      }
      throw ((Exception)targetException);
    }
  }

  /**
   * Summarizes service, port, operation and the last endpoint tried for log output.
   */
  public String getAdditionalLogInfo()
  {
    return "Web Service Call to Service: " + getWebServiceName() + " Port: " + this.wsCallConfig.getOperation().getPort() + " Operation: " + this.wsCallConfig.getOperation().getName() + " Endpoint: " + this.currentEndpoint;
  }

  private String getWebServiceName()
  {
    if (this.fConfigWebServiceGlobal != null) {
      return this.fConfigWebServiceGlobal.getName();
    }
    return null;
  }

  private String getErrorMessages(Throwable ex)
  {
    return "Exception's localizedMessage: " + ex.getLocalizedMessage() + ", message: " + ex.getMessage();
  }

  public String getEndPoint()
  {
    // Answers "?" before any call has been attempted.
    return this.currentEndpoint.isEmpty() ? "?" : this.currentEndpoint;
  }

  public String getUserName()
  {
    // Answers "?" until a stub has been created.
    return this.stub == null ? "?" : this.stub.getUsername();
  }

  /**
   * Returns the text of the first faultstring element in the last response. It is null when there
   * is no message context, no envelope, no fault or no such element, or when reading fails.
   */
  public String getFaultString()
  {
    if (this.messageContext == null) {
      return null;
    }
    try {
      SOAPEnvelope envelope = this.messageContext.getResponseMessage().getSOAPEnvelope();
      if ((envelope == null) || (!envelope.getBody().hasFault())) {
        return null;
      }
      SOAPFault fault = envelope.getBody().getFault();
      NodeList strings = fault.getElementsByTagName("faultstring");
      if (strings.getLength() <= 0) {
        return null;
      }
      Node theFaultString = strings.item(0);
      if (!(theFaultString instanceof MessageElement)) {
        return null;
      }
      MessageElement faultMsg = (MessageElement)theFaultString;
      return (String)faultMsg.getObjectValue(String.class);
    }
    catch (Exception e) {
    }
    return null;
  }
}
