/*
 * Loads and keeps the web service configuration and the generated Axis stub that a web service
 * call element needs. ensureInitialisation is synchronized and returns early once either stub
 * holder has a value. Otherwise it takes the project class loader, finds the config by id across
 * the current and required projects, and then instantiates either the Axis 2 stub class for the
 * chosen port or the Axis 1 locator with its get(URL) method. Setting up one Axis version clears
 * the other's holder. The context also keeps the last-invocation-failed flag between calls for
 * WebserviceCallAxisStub.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.webservicecall;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.di.ProcessElementScoped;
import ch.veltavan.ivy.java.ClassLoaderLocalVariable;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.model.element.activity.service.WebServiceCallConfig;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.search.restricted.ProjectRelationSearchScope;
import ch.veltavan.ivy.webservice.datamodel.IProjectWebserviceProvider;
import ch.veltavan.ivy.webservice.datamodel.IWebServiceConfiguration;
import ch.veltavan.ivy.webservice.datamodel.IWebserviceConfig;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfig;
import ch.veltavan.util.ReflectionUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.apache.axis.client.Service;
import org.apache.axis2.client.Stub;

@ProcessElementScoped
@SuppressFBWarnings(value = "IS2_INCONSISTENT_SYNC", justification = "Not an issue")
public class WebserviceCallAxisStubContext
{
  /**
   * Kept across calls and reused while its id matches the requested one; setWebServiceConfig
   * replaces it directly.
   */
  private WebServiceConfig webServiceConfig;
  private ClassLoader projectClassLoader;
  
  private ClassLoaderLocalVariable<Stub> serviceStubAxis2 = ClassLoaderLocalVariable.create();

  /**
   * member which indicates if the last invocation of the stub failed.
   */
  private boolean fLastInvocationFailed;
  private ClassLoaderLocalVariable<Service> serviceStubAxis1 = ClassLoaderLocalVariable.create();
  /**
   * Found by reflection on the locator class and passed to WebServiceCallAxis1 through its getter.
   */
  private Method axis1MethodToInvokeOnLocator;

  public synchronized void ensureInitialisation(
          WebServiceCallConfig wsCallConfig, 
          IProcessModelVersion processModelVersion, 
          IIvyProject ivyProject)
  {
    // The check covers only the stubs, not the config id, so once a stub exists, later calls skip
    // all loading.
    if (this.serviceStubAxis2.get() != null || this.serviceStubAxis1.get() != null)
    {
      return;
    }
    // Generated stub and locator classes are loaded through this loader, not the caller's.
    projectClassLoader = ivyProject.getProjectClassLoader();
    // load the web service configuration
    loadWebServiceConfig(wsCallConfig, processModelVersion);
    // Any generation value other than AXIS_2_0, including null, leads to the Axis 1 setup.
    if (SupportedWebServiceGenerationImplementations.AXIS_2_0 == webServiceConfig.getWsdlGeneratedInfo().getWsClassGenerationImplementationUsed())
    {
      ensureAxisTwoIsSetUp(wsCallConfig);
    }
    else
    {
      ensureAxisOneIsSetUp();
    }
  }

  private void ensureAxisOneIsSetUp()
  {
    try
    {
      String locatorClassName = this.webServiceConfig.getWsdlGeneratedInfo().getAxisLocatorClassname();

      // forName throws ClassNotFoundException for an unknown name; that exception is wrapped as a
      // RuntimeException below.
      Class<?> serviceClass = Class.forName(locatorClassName, true, projectClassLoader);
      if (serviceClass == null)
      {
        throw new Exception("Can't load the java class " + locatorClassName + " to locate the web service.");
      }
      // Clearing the Axis 2 holder keeps at most one of the two holders set by this method.
      this.serviceStubAxis2.set(null);
      Service newStub = (Service) serviceClass.newInstance();
      // Axis session maintenance is turned off on the new locator before it is stored.
      newStub.setMaintainSession(false);
      this.serviceStubAxis1.set(newStub);
      this.axis1MethodToInvokeOnLocator = ReflectionUtil.getFirstMethodWithThisSignature(serviceClass, "get", new Class[]
      {
        URL.class
      });
    }
    catch (Exception ex)
    {
      // Every failure, including a missing class or a failed cast, surfaces as an unchecked
      // exception that keeps the cause.
      throw new RuntimeException("Could not load Axis 1 stub: " + ex.getMessage(), ex);
    }
  }

  private void ensureAxisTwoIsSetUp(WebServiceCallConfig wsCallConfig)
  {
    try
    {
      String stubClassname = getAxisStubToSelectedPort(wsCallConfig);
      Class<?> serviceClass = Class.forName(stubClassname, true, this.projectClassLoader);
      if (serviceClass == null)
      {
        throw new Exception("Can't load the java class " + stubClassname + " to invoke the web service.");
      }
      this.serviceStubAxis1.set(null);
      this.serviceStubAxis2.set((Stub) serviceClass.newInstance());
    }
    catch (Exception ex)
    {
      throw new RuntimeException("Could not load Axis 2 stub: " + ex.getMessage(), ex);
    }
  }

  /**
   * Port and stub lists are read as parallel lists matched by index: ports [A, B] with stubs [SA,
   * SB] and port B gives SB. No match throws, and ensureAxisTwoIsSetUp wraps it.
   */
  private String getAxisStubToSelectedPort(WebServiceCallConfig wsCallConfig) throws IllegalStateException
  {
    String portToFind = wsCallConfig.getOperation().getPort();
    List<String> axisPortList = this.webServiceConfig.getWsdlGeneratedInfo().getAxisPortLists();
    List<String> axisStubList = this.webServiceConfig.getWsdlGeneratedInfo().getAxisStubClassnameLists();
    for (int i = 0; i < axisPortList.size(); i++)
    {
      if (portToFind.equals(axisPortList.get(i)))
      {
        return axisStubList.get(i);
      }
    }
    throw new IllegalStateException("Could not find Stub to selected port!");
  }

  private void loadWebServiceConfig(WebServiceCallConfig wsCallConfig, IProcessModelVersion processModelVersion) throws PersistencyException
  {
    String webServiceConfigID = wsCallConfig.getWebserviceConfigId();
    // A config with the same id is kept as is; one with a different id is dropped and searched for
    // again.
    if (webServiceConfig != null)
    {
      if (webServiceConfig.getId().equals(webServiceConfigID))
      {
        return;
      }
      webServiceConfig = null;
    }

    IProjectWebserviceProvider projectWsProv = (IProjectWebserviceProvider) processModelVersion.getAdapter(IProjectWebserviceProvider.class);
    // The search spans the current project and all projects it requires, and the first model that
    // knows the id wins, in the set's iteration order.
    Set<IWebserviceConfig> dataModels = projectWsProv.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS, null).getModels();
    for (IWebserviceConfig currWebConfig : dataModels)
    {
      IWebServiceConfiguration webServiceConfiguration = currWebConfig.findWebServiceConfiguration(webServiceConfigID);
      if (webServiceConfiguration != null)
      {
        this.webServiceConfig = webServiceConfiguration.getConfig();
        break;
      }
    }
    
    // If no model has the id, the exception leaves ensureInitialisation before any stub is
    // created, so the next call tries again.
    if (webServiceConfig == null)
    {
      throw new PersistencyException("Web service configuration '" + webServiceConfigID + "' could not be found! (is simulation running?)");
    }
  }

  /**
   * Set the web service config.
   */
  public void setWebServiceConfig(WebServiceConfig webServiceConfiguration)
  {
    this.webServiceConfig = webServiceConfiguration;
  }

  WebServiceConfig getWebServiceConfig()
  {
    return webServiceConfig;
  }

  Method getAxis1MethodToInvokeOnLocator()
  {
    return axis1MethodToInvokeOnLocator;
  }

  Service getAxis1ServiceStub()
  {
    return serviceStubAxis1.get();
  }

  Stub getAxis2ServiceStub()
  {
    return serviceStubAxis2.get();
  }

  /**
   * Read and written by WebserviceCallAxisStub around each Axis 2 call, without synchronization.
   */
  boolean getLastInvocationFailed()
  {
    return fLastInvocationFailed;
  }

  void setLastInvocationFailed(boolean lastInvocationFailed)
  {
    this.fLastInvocationFailed = lastInvocationFailed;
  }
}
