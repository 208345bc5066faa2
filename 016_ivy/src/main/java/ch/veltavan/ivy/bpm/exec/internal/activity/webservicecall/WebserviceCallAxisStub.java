/*
 * Runs one SOAP web service call through a generated Axis 1 or Axis 2 stub held by a
 * WebserviceCallAxisStubContext, then reports details of the last call. executeWebServiceCall
 * first has the context set up its stubs. It then resolves the ExternalSoapWebService, times the
 * call with that service's stop watch, counts failures on it, and hands the work to a new
 * WebServiceCallAxis1 or WebServiceCallAxis2 chosen by the service's framework string. The getters
 * read fields filled during execution, so before any call they return "?" or null.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IWebService;
import ch.veltavan.ivy.process.model.element.activity.service.WebServiceCallConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.webservice.call.WebServiceCallParameters;
import ch.veltavan.ivy.webservice.config.WebService;
import ch.veltavan.ivy.webservice.internal.execution.ExternalSoapWebService;
import ch.veltavan.ivy.webservice.internal.execution.SoapWebServiceApplicationContext;
import ch.veltavan.ivy.webservice.internal.execution.WebServiceExecutionNavigationUtil;
import ch.veltavan.ivy.webservice.restricted.call.axis1x.WebServiceCallAxis1;
import ch.veltavan.ivy.webservice.restricted.exec.axis2.WebServiceCallAxis2;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;

import com.axonivy.jmx.util.OperationExecutionCounter;

import java.lang.reflect.InvocationTargetException;

/**
 * Wrapper for Axis1 and Axis2 Stub
 */
public class WebserviceCallAxisStub
{
  private final IIvyScriptContext context;
  private final WebserviceCallAxisStubContext axisStubContext;
  private final WebServiceCallConfig wsCallConfig;
  private final IApplication application;
  /**
   * Replaced on every execute, including when the lookup yields null; getWebServiceName reads it.
   */
  private ExternalSoapWebService webService;
  /**
   * The two call objects below are replaced on each call of their kind but never cleared, so the
   * getters prefer Axis 2 once one has been made, even if a later call used Axis 1.
   */
  private WebServiceCallAxis2 webServiceCallAxis2;
  private WebServiceCallAxis1 webServiceCallAxis1;

  public WebserviceCallAxisStub(IIvyScriptContext context, WebserviceCallAxisStubContext axisStubContext,
          WebServiceCallConfig webserviceCallConfig, IApplication application)
  {
    this.context = context;
    this.axisStubContext = axisStubContext;
    this.wsCallConfig = webserviceCallConfig;
    this.application = application;
  }

  /**
   * Execute internal web service call.
   * 
   * @return WebServiceCallParameters
   * @throws Exception
   */
  public WebServiceCallParameters executeWebServiceCall(
          WebServiceCallConfig callConfig,
          IProcessModelVersion processModelVersion,
          IIvyProject ivyProject)
          throws Exception
  {
    // Stub methods may be invoked via reflection, so an InvocationTargetException is unwrapped and
    // its cause rethrown in its place.
    try
    {
      axisStubContext.ensureInitialisation(callConfig, processModelVersion, ivyProject);

      return execute();
    }
    catch (InvocationTargetException targExc)
    {
      // get exception which was thrown by the method
      // invoked via reflection
      Throwable cause = targExc.getCause();
      // A cause that is an Error, not an Exception, cannot be thrown as Exception here, so the
      // wrapper itself is rethrown.
      if (cause instanceof Exception)
      {
        throw (Exception) cause;
      }
      throw targExc;
    }
  }

  private WebServiceCallParameters execute() throws Exception
  {
    webService = getWebService();
    if (webService == null)
    {
      // The message uses the id of the config loaded by the context, not the id in wsCallConfig.
      throw new Exception("Fail to load Web Service with ID: " + this.axisStubContext.getWebServiceConfig().getId());
    }
    // The finally block stops the watch whether the call returns or throws, so every started
    // timing is closed.
    OperationExecutionCounter.StopWatch watch = webService.start();
    try
    {
      // Only the exact AXIS_2_0 value takes the Axis 2 path; any other framework string falls
      // through to Axis 1.
      if (webService.getWebServiceFramework().equals(SupportedWebServiceGenerationImplementations.AXIS_2_0.value()))
      {
        return executeAxis2WebServiceCall(webService.getConfiguration());
      }
      return executeAxis1WebServiceCall(webService.getConfiguration());
    }
    catch (Exception ex)
    {
      // The failure is counted on the service and rethrown unchanged.
      webService.increaseErrors();
      throw ex;
    }
    finally
    {
      watch.stop();
    }
  }

  private ExternalSoapWebService getWebService() throws Exception
  {
    // Without an application, a new wrapper is built from the context's config, so timing and
    // error counts go to an object made for this call.
    if (this.application == null)
    {
      return new ExternalSoapWebService(new WebService(this.axisStubContext.getWebServiceConfig()));
    }

    // With an application, the service is looked up by the element's config id in the
    // application's SOAP web service context.
    String webServiceConfigID = this.wsCallConfig.getWebserviceConfigId();
    final SoapWebServiceApplicationContext externalWebServiceApplicationContext = WebServiceExecutionNavigationUtil.getExternalWebServiceApplicationContext(application);
    return externalWebServiceApplicationContext.getSoapWebService(webServiceConfigID);
  }

  @SuppressWarnings("cast")
  private WebServiceCallParameters executeAxis1WebServiceCall(IWebService webServiceConfig) throws IvyScriptException, Exception
  {
    // The Axis 1 call needs the locator's get(URL) method and Service instance that the context
    // prepared in ensureAxisOneIsSetUp.
    webServiceCallAxis1 = new WebServiceCallAxis1(wsCallConfig, context, this.axisStubContext.getAxis1MethodToInvokeOnLocator(),
            this.axisStubContext.getAxis1ServiceStub(), this.axisStubContext.getWebServiceConfig(),
            webServiceConfig);
    return webServiceCallAxis1.perform();
  }

  private WebServiceCallParameters executeAxis2WebServiceCall(IWebService webServiceConfig) throws IvyScriptException, Exception {
    // The previous call's failure flag is passed in, and the result's flag is stored back so the
    // next Axis 2 call sees it.
    webServiceCallAxis2 = new WebServiceCallAxis2(wsCallConfig, context,
            this.axisStubContext.getAxis2ServiceStub(), webServiceConfig,
            this.axisStubContext.getWebServiceConfig(), this.axisStubContext.getLastInvocationFailed());
    final WebServiceCallParameters result = webServiceCallAxis2.perform();
    this.axisStubContext.setLastInvocationFailed(result.getLastInvocationFailed());
    return result;
  }

  /**
   * @return the configuration of the called web service
   */
  public WebServiceConfig getWebServiceConfig() {
    return this.axisStubContext.getWebServiceConfig();
  }

  /**
   * @return the url to be invoked.
   */
  public String getEndPoint()
  {
    // Returns "?" until an Axis call object has been created by a call.
    if (webServiceCallAxis2 != null)
    {
      return webServiceCallAxis2.getEndPoint();
    }
    if (webServiceCallAxis1 != null)
    {
      return webServiceCallAxis1.getEndPoint();
    }
    return "?";
  }

  /**
   * @return Name of the web service.
   */
  public String getWebServiceName()
  {
    if (webService == null)
    {
      return "?";
    }
    return webService.getConfiguration().getName();
  }

  /**
   * @return the user name for http authentication.
   */
  public String getUserName()
  {
    if (webServiceCallAxis2 != null)
    {
      return webServiceCallAxis2.getUserName();
    }
    if (webServiceCallAxis1 != null)
    {
      return webServiceCallAxis1.getUserName();
    }
    return "?";
  }

  /**
   * Unlike the other getters, this one returns null, not "?", when no call has been made.
   */
  public String getFaultString()
  {
    if (webServiceCallAxis2 != null)
    {
      return webServiceCallAxis2.getFaultString();
    }
    if (webServiceCallAxis1 != null)
    {
      return webServiceCallAxis1.getFaultString();
    }
    return null;
  }
}
