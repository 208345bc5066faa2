package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.api.API;
import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.application.ReleaseState;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.restricted.DeletedSafeIterable;
import ch.veltavan.ivy.security.ISecurityManager;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.ivy.service.ServiceException;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.ivy.service.restricted.IServiceManager;
import ch.veltavan.ivy.service.restricted.ServiceState;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages {@link IProcessModelVersionService}s for process model versions.
 * All services are unregistered if the manager receives a stop.
 * The services of all process model versions in an active state are created
 * if the manager receives a start.
 * @param <T> type of the performed service
 */ 
@SuppressWarnings("nls")
public abstract class AbstractPmvServiceManager<T extends IProcessModelVersionService> extends AbstractManager implements
        IPmvServiceManager<T>
{
  protected static final Logger BASE_LOGGER =
          Logger.getPackageLogger(AbstractEngineManager.class);

  private final IApplicationConfigurationManager appConfigManager;
  private final IServiceManager serviceManager;
  private final ISecurityManager securityManager;
  private final Set<ReleaseState> activeStates;
  private final IApplicationConfigurationListener appConfigListener = new ApplicationConfigurationListener();

  /**
   * One service per process model version id. getService, removeService, doStop and the listener
   * synchronize on this map, so a lookup and the creation that follows it are atomic.
   */
  private final Map<Long, T> services = MCollections.managedMap(new HashMap<Long, T>());

  /**
   * @param appConfigManager application configuration manager
   * @param serviceManager service manager
   * @param securityManager security manager to handle as sudo
   */
  protected AbstractPmvServiceManager(IApplicationConfigurationManager appConfigManager,
                                      IServiceManager serviceManager,
                                      ISecurityManager securityManager)
  {
    this(appConfigManager, serviceManager, securityManager, ReleaseState.ACTIVE_STATES);
  }

  /**
   * @param appConfigManager application configuration manager
   * @param serviceManager service manager
   * @param securityManager security manager to handle as sudo
   * @param activeStates all registered pmv in this states cause a {@link #createService(IProcessModelVersion)}
   */
  protected AbstractPmvServiceManager(IApplicationConfigurationManager appConfigManager,
                                      IServiceManager serviceManager,
                                      ISecurityManager securityManager,
                                      Set<ReleaseState> activeStates)
  {
    API.checkParameterNotNull(appConfigManager, "appConfigManager");
    API.checkParameterNotNull(serviceManager, "serviceManager");
    API.checkParameterNotNull(securityManager, "securityManager");
    API.checkParameterNotNull(activeStates, "activeStates");
    // An empty set is allowed and means getService never creates a service.
    API.checkParameter(ReleaseState.ACTIVE_STATES.containsAll(activeStates),
            "activeStates",
            "Only a subset of ReleaseState.ACTIVE_STATES are allowed");      
    
    this.appConfigManager = appConfigManager;
    this.serviceManager = serviceManager;
    this.securityManager = securityManager;
    this.activeStates = activeStates;
  }

  
  /**
   * @param pmv process model version
   * @return new service for the process model version. If returned object
   *         is null, a {@link ServiceException} will be thrown. The new service
   *         is registered at the {@link IServiceManager} by this manager.
   */
  protected abstract T createService(IProcessModelVersion pmv);
  
  /**
   * The service is created only when no service is cached and the release state is in
   * activeStates. Otherwise the cached service or null is returned. It is cached only after both
   * registrations succeed, so a throwing createService leaves nothing behind and a later call
   * retries.
   */
  public T getService(IProcessModelVersion pmv)
  {
    synchronized (services)
    {
      long pmvId = pmv.getId();
      T service = services.get(pmvId);
      if ((service == null) && (activeStates.contains(pmv.getReleaseState())))
      {
        service = createService(pmv);
        if(service == null)
        {
          throw new ServiceException("Could not create service");          
        }
        serviceManager.registerService(service);
        // Assumes every process model version is an IProcessModelVersionInternal.
        serviceManager.registerDependentService(service, ((IProcessModelVersionInternal)pmv).getService());
        services.put(pmvId, service);
      }
      return service;      
    }
  }

  public Set<T> getRequiredServices(IProcessModelVersion processModelVersion)
  {
    // Empty list gives the shared immutable empty set. Otherwise a LinkedHashSet keeps the
    // relation order and merges duplicates, and it holds null for a required version that has no
    // service and is not active.
    List<IProcessModelVersion> required = processModelVersion.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED);
    if (required.isEmpty())
    {
      return Collections.emptySet();
    }
    else
    {
      Set<T> requiredServices = new LinkedHashSet<T>();
      for (IProcessModelVersion p : required)
      {
        requiredServices.add(getService(p));
      }
      return requiredServices;
    }
  }

  /**
   * A service that is not in the map is only warned about. It is not stopped or unregistered.
   * Otherwise it is stopped unless it is already stopped or stopping, then unregistered, then
   * removed() is called. Failures in stop and removed are logged and do not abort the removal.
   */
  private void removeService(T service)
  {
    synchronized (services)
    {
      T removedService = services.remove(service.getProcessModelVersion().getId());
      if (removedService == null)
      {
        BASE_LOGGER.warn("Do not stop service {0}", new IllegalStateException("Service was not registered."), service);
        return;
      }
      if ( (service.getServiceState() != ServiceState.STOPPED)
              && (service.getServiceState() != ServiceState.STOPPING) )
      {
        try
        {
          service.stop();
        }
        catch(ServiceException ex)
        {
          BASE_LOGGER.warn("Could not stop service {0}", ex, service);
        }
      }
      serviceManager.unregisterService(service);
      try
      {
        service.removed();
      }
      catch(RuntimeException ex)
      {
        BASE_LOGGER.warn("Exception in removed method of service {0}", ex, service);
      }
    }
  }

  /**
   * The listener is added before the scan, so changes that arrive while services are being created
   * still reach it.
   */
  public void doStart()
  {
    appConfigManager.addApplicationConfigurationListener(appConfigListener);
    List<IProcessModelVersion> processModelVersions = appConfigManager.getProcessModelVersions();
    for (Iterator iterator = new DeletedSafeIterable(processModelVersions).iterator(); iterator.hasNext();)
    {
      IProcessModelVersion processModelVersion = (IProcessModelVersion) iterator.next();
      doStart(processModelVersion);
    }
  }

  /**
   * A version deleted while starting is skipped silently, and the remaining versions still start.
   */
  private void doStart(IProcessModelVersion processModelVersion)
  {
    try
    {
      getService(processModelVersion);
    }
    catch(PersistentObjectDeletedException ex)
    {
      // no need for log statement
    }
  }

  /**
   * The listener is removed first so no event creates or removes services during teardown. The
   * loop runs over a copy because removeService shrinks the map.
   */
  public void doStop()
  {
    synchronized(services)
    {
      appConfigManager.removeApplicationConfigurationListener(appConfigListener);
      for(T service : getServices())
      {
        removeService(service);
      }
    }
  }

  public IApplicationConfigurationManager getApplicationConfigurationManager()
  {
    return appConfigManager;
  }
  
  public boolean isServiceInstantiated(IProcessModelVersion processModelVersion)
  {
    synchronized(services)
    {
      return services.get(processModelVersion.getId()) != null;        
    }    
  }
  
  private class ApplicationConfigurationListener implements IApplicationConfigurationListener
  {
    public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
    {
      // Only deletions of applications or process models and changes of process model versions
      // matter; all other events are ignored.
      if (event.objectKind() == IApplication.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          applicationDeleted(event.objectKey());
        }
      }
      else if (event.objectKind() == IProcessModel.class)
      {
        if (event.kind() == ModificationKind.DELETED)
        {
          processModelDeleted(event.objectKey());
        }
      }
      else if (event.objectKind() == IProcessModelVersion.class)
      {
        if (event.kind() == ModificationKind.CHANGED)
        {
          processModelVersionChanged(event.objectKey());
        }
      }
    }

    /**
     * Removes all services of a removed application.
     * 
     * @param objectKey id of the removed application
     */
    private void applicationDeleted(final Object objectKey)
    {
      try
      {
        // Any exception in here, including a key that is not a Long, is logged and not rethrown.
        Sudo.run(() ->
        {
          // Matches are collected first and removed afterwards, because removeService changes the
          // map that is being iterated.
          List<T> toRemove = new ArrayList<>();
          synchronized (services)
          {
            for (T service : services.values())
            {
              IApplication application;
              try
              {
                application = service.getProcessModelVersion().getApplication();
              }
              catch(PersistentObjectDeletedException ex)
              {
                // if the complete application was deleted, the service must be removed
                application = null;
              }
              // A service whose application lookup reports deletion is removed even if its id does
              // not match.
              if ( (application == null) || (((Long)objectKey).equals(application.getId())))
              {
                toRemove.add(service);
              }
            }
            for (T remove : toRemove)
            {
              removeService(remove);
            }
          }
        });
      }
      catch (Exception ex)
      {
        BASE_LOGGER.error("Cannot remove services of delete application [id={0}]", ex, objectKey);
      }
    }

    /**
     * Removes all services of a removed process model.
     * 
     * @param objectKey id of the removed process model
     */
    private void processModelDeleted(final Object objectKey)
    {
      try
      {
        Sudo.run(() ->
        {
          List<T> toRemove = new ArrayList<>();
          synchronized(services)
          {
            for(T service : services.values())
            {
              IProcessModel processModel;
              try
              {
                processModel = service.getProcessModelVersion().getProcessModel();
              }
              catch(PersistentObjectDeletedException ex)
              {
                // if the complete process model was deleted, the service must be removed
                processModel = null;
              }
              if ( (processModel == null) || (((Long)objectKey).equals(processModel.getId())) )
              {
                toRemove.add(service);
              }
            }
            for (T remove : toRemove)
            {
              removeService(remove);
            }
          }
        });
      }
      catch(Exception ex)
      {
        BASE_LOGGER.error("Cannot remove services of delete process model [id={0}]", ex, objectKey);
      }
    }

    /**
     * Removes the service of a changed process model version if its release
     * state is no longer an active state.
     * 
     * @param objectKey key of the changed process model version
     */
    private void processModelVersionChanged(final Object objectKey)
    {
      try
      {
        Sudo.run(() ->
        {
          IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(objectKey);
          
          T service;
          // In raw engine mode the service is created if the version is active. Otherwise only an
          // existing service is looked up.
          if (EngineMode.isRawEngine())
          {
            // creates the service if it does not exist yet
            service = getService(pmv);
          }
          else
          {
            synchronized (services)
            {
              service = services.get(pmv.getId());
            }
          }
            
          // A service that getService has just created is kept, because it exists only for an
          // active release state.
          if ((service != null) && (!activeStates.contains(pmv.getReleaseState())))
          {
            removeService(service);
          }
        });
      }
      catch(Exception ex)
      {
        BASE_LOGGER.error("Cannot update service of changed process model version [id={0}]", ex, objectKey);
      }
    }
  }

  public void changeServiceState(IService service, ServiceState fromState, ServiceState toState)
  {
    this.serviceManager.changeServiceState(service, fromState, toState);
  }

  /**
   * @return security manager to handle security as root or system
   */  
  public ISecurityManager getSecurityManager()
  {
    return securityManager;
  }
  
  /**
   * Snapshot taken under the lock, so callers can iterate while services are added or removed.
   */
  protected List<T> getServices()
  {
    synchronized (services)
    {
      return Collections.unmodifiableList(new ArrayList<T>(services.values()));
    }
  }
  
  /**
   * Warning: only use if you know what you are doing! reuse getService(),
   * whenever possible.
   * 
   * @param service
   * @param processModelVersion
   */
  protected void putService(T service, IProcessModelVersion processModelVersion)
  {
    synchronized (services)
    {
      services.put(processModelVersion.getId(), service);
    }
  }

}
