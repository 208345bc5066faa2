/*
 * A singleton that creates and hands out one web service process bean engine per process model
 * version through its base engine manager, which it builds with a release-state set holding only
 * RELEASED. It is ordered to start after the application configuration, workflow, process and BPM
 * engine managers. It also keeps a per-application registry of CXF Bus objects and the web-app
 * class loader provider; engines reach both through the manager reference they receive when
 * created.
 */
package ch.veltavan.ivy.webservice.process.internal;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.loader.IvyWebAppClassLoaderProvider;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.enginemanagerbase.AbstractEngineManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngine;
import ch.veltavan.ivy.webservice.process.restricted.IWebServiceProcessBeanEngineManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cxf.Bus;

@Singleton
@StartAfter({IApplicationConfigurationManager.class, IWorkflowManager.class, IProcessManager.class, IBpmEngineManager.class})
public class WebServiceProcessBeanEngineManager
        extends AbstractEngineManager<IWebServiceProcessBeanEngine>
        implements IWebServiceProcessBeanEngineManager
{
  // Keyed by application name; the concurrent map lets adds, removes and lookups from different
  // threads work without extra locking, and adding under an existing name replaces the earlier
  // bus.
  private final Map<String, Bus> cxfBuses = new ConcurrentHashMap<String, Bus>();
  private final IvyWebAppClassLoaderProvider classLoaderProvider;

  @Inject
  public WebServiceProcessBeanEngineManager(IApplicationConfigurationManager appConfigManager,
          IServiceManager serviceManager,
          ISecurityManager securityManager,
          IvyWebAppClassLoaderProvider classLoaderProvider)
  {
    // The provider is checked only after the base constructor has run, so a null provider fails
    // with the base class already set up.
    super(appConfigManager, serviceManager, securityManager, EnumSet.of(ReleaseState.RELEASED));
    API.checkParameterNotNull(classLoaderProvider, "classLoaderProvider");
    this.classLoaderProvider = classLoaderProvider;
  }
  
  @Override
  public IWebServiceProcessBeanEngine getWebServiceProcessBeanEngine(IProcessModelVersion processModelVersion)
  {
    return getEngine(processModelVersion);
  }

  public String getName()
  {
    return "Web Service Process Bean Manager";
  }

  @Override
  protected IWebServiceProcessBeanEngine createEngine(IProcessModelVersion processModelVersion)
  {
    // A factory hook overridden from the base class; each engine receives this manager so it can
    // report state changes and read buses and the class loader provider.
    return new WebServiceProcessBeanEngine(this, processModelVersion);
  }

  @Override
  public void addBus(String appName, Bus bus)
  {
    cxfBuses.put(appName, bus);
  }

  @Override
  public void removeBus(String appName)
  {
    cxfBuses.remove(appName);
  }
  
  public Bus getBus(String appName)
  {
    // Returns null when no bus is registered for the given application name.
    return cxfBuses.get(appName);
  }
  
  IvyWebAppClassLoaderProvider getClassLoaderProvider()
  {
    return classLoaderProvider;
  }

  
}
