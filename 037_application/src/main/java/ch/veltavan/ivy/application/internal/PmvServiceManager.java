/*
 * Keeps exactly one ProcessModelVersionService per process model version in a concurrent map and
 * keeps that map in line with application configuration events. Creating a version creates its
 * service; deleting an application or process model removes and stops the services under it;
 * changes to a version, process model or application tell the affected services their target
 * activity state may have changed. start registers as dependent-service listener, creates services
 * for all existing versions and then listens to configuration events; stop undoes this in reverse
 * and removes every service. The services also back lifecycles ordered by version id.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.io.ModificationKind;
import ch.veltavan.ivy.application.ActivityState;
import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.app.Application;
import ch.veltavan.ivy.lifecycle.ILifecycle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.PersistentObjectDeletedException;
import ch.veltavan.ivy.persistence.restricted.DeletedSafeIterable;
import ch.veltavan.ivy.service.restricted.IDependentServiceRegistrationListener;
import ch.veltavan.ivy.service.restricted.IService;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PmvServiceManager implements IApplicationConfigurationListener, IDependentServiceRegistrationListener {

  /**
   * Adapts one service to ILifecycle so it can be started and stopped with others; lifecycles
   * order by ascending process model version id.
   */
  private static class ProcessModelVersionServiceLifecycle implements ILifecycle,
          Comparable<ProcessModelVersionServiceLifecycle> {

    private final ProcessModelVersionService service;

    ProcessModelVersionServiceLifecycle(ProcessModelVersionService service) {
      this.service = service;
    }

    public String getName() {
      return "Service " + service.getId();
    }

    public void start() {
      service.synchronizeServiceThreadSafe(service);
    }

    public void stop() {
      service.stop();
    }

    @Override
    public int compareTo(ProcessModelVersionServiceLifecycle o) {
      // Ids are compared with < and > rather than by subtraction, so large ids cannot overflow the
      // int result.
      if (service.getProcessModelVersion().getId() < o.service.getProcessModelVersion().getId()) {
        return -1;
      }
      if (service.getProcessModelVersion().getId() > o.service.getProcessModelVersion().getId()) {
        return 1;
      }
      return 0;
    }
  }

  private static final Logger LOGGER = Logger.getPackageLogger(PmvServiceManager.class);

  private final ApplicationConfigurationManager appConfigManager;

  /**
   * Keyed by the version object itself, so lookups rely on the version's equals and hashCode.
   */
  private final ConcurrentHashMap<IProcessModelVersion, ProcessModelVersionService> services;

  PmvServiceManager(ApplicationConfigurationManager appConfigManager) {
    services = new ConcurrentHashMap<>();
    this.appConfigManager = appConfigManager;
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event) {
    // Only six combinations are handled: application deleted or changed, process model deleted or
    // changed, version created or changed; every other event kind is ignored.
    if (event.objectKind() == IApplication.class) {
      if (event.kind() == ModificationKind.DELETED) {
        applicationDeleted(event.objectKey());
      } else if (event.kind() == ModificationKind.CHANGED) {
        applicationChanged(event.objectKey());
      }
    } else if (event.objectKind() == IProcessModel.class) {
      if (event.kind() == ModificationKind.DELETED) {
        processModelDeleted(event.objectKey());
      } else if (event.kind() == ModificationKind.CHANGED) {
        processModelChanged(event.objectKey());
      }
    } else if (event.objectKind() == IProcessModelVersion.class) {
      if (event.kind() == ModificationKind.CREATED) {
        processModelVersionCreated(event.objectKey());
      } else if (event.kind() == ModificationKind.CHANGED) {
        processModelVersionChanged(event.objectKey());
      }
    }
  }

  /**
   * Only an existing service is informed; a changed version without a service gets none created
   * here.
   */
  private void processModelVersionChanged(Object pmvId) {
    try {
      IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(pmvId);
      if (pmv != null) {
        ProcessModelVersionService service = services.get(pmv);
        if (service != null) {
          service.targetActivityStateMayHaveChanged();
        }
      }
    } catch (PersistentObjectDeletedException ex) {
      // A version deleted meanwhile is logged only at debug level, while other persistence
      // failures are logged as errors.
      LOGGER.debug("Could not inform process model version service that process model version {0} has changed", ex,
              new Object[] { pmvId });
    } catch (PersistencyException ex) {
      LOGGER.error("Could not inform process model version service that process model version {0} has changed", ex,
              new Object[] { pmvId });
    }
  }

  private void processModelChanged(Object processModelId) {
    // Affected services are collected first and informed afterwards, outside the scan of the map.
    var toInform = new ArrayList<ProcessModelVersionService>();
    for (ProcessModelVersionService service : services.values()) {
      try {
        ProcessModelVersion pmv = service.getProcessModelVersion();
        IProcessModel processModel = pmv.getProcessModel();
        // The event key is cast to Long, so process model events must carry a Long key or a
        // ClassCastException escapes the listener.
        if (((Long) processModelId).equals(processModel.getId())) {
          toInform.add(service);
        }
      }
      catch (PersistencyException ex) {
        // Here any persistence failure, deletion included, is only logged at debug level and the
        // scan continues with the next service.
        LOGGER.debug("Could not inform process model version services {0} that process model {1} has changed", ex,
                new Object[] { service.getId(), processModelId });
      }
    }
    inheritedActivityStateMayHaveChanged(toInform);
  }

  private void applicationChanged(Object applicationId) {
    var toInform = new ArrayList<ProcessModelVersionService>();
    for (ProcessModelVersionService service : services.values()) {
      try {
        ProcessModelVersion pmv = service.getProcessModelVersion();
        Application app = pmv.getApplication();
        if (((Long) applicationId).equals(app.getId())) {
          toInform.add(service);
        }
      }
      catch (PersistentObjectDeletedException ex) {
        LOGGER.debug("Could not inform process model version services {0} that application {1} has changed", ex,
                new Object[] { service.getId(), applicationId });
      } catch (PersistencyException ex) {
        LOGGER.error("Could not inform process model version services {0} that application {1} has changed", ex,
                new Object[] { service.getId(), applicationId });
      }
    }
    inheritedActivityStateMayHaveChanged(toInform);
  }

  /**
   * A failure for one service is logged and the loop goes on, so the remaining services are still
   * informed.
   */
  private static void inheritedActivityStateMayHaveChanged(List<ProcessModelVersionService> services) {
    for (ProcessModelVersionService service : services) {
      try {
        service.targetActivityStateMayHaveChanged();
      }
      catch (PersistencyException ex) {
        LOGGER.error("Unable to inform process model version service {0} that the inherited activity state has chagned",
                ex, new Object[] { service.getId() });
      }
    }
  }

  /**
   * Every failure is caught and logged, so no exception reaches the code that sends the event.
   */
  private void processModelVersionCreated(final Object pmvId) {
    try {
      IProcessModelVersion pmv = appConfigManager.getProcessModelVersion(pmvId);
      if (pmv != null) {
        createService(pmv);
      }
    }
    catch (PersistentObjectDeletedException ex) {
      LOGGER.debug("Could not create process model version service for process model version [id={0}]", ex,
              new Object[] { pmvId });
    }
    catch (Exception ex) {
      LOGGER.error("Could not create process model version service for process model version [id={0}]", ex,
              new Object[] { pmvId });
    }
  }

  /**
   * putIfAbsent ensures that concurrent creations for one version leave a single service; only the
   * winning instance is registered, and the losing one is dropped without registration.
   */
  private ProcessModelVersionService createService(IProcessModelVersion pmv) {
    ProcessModelVersionService service = new ProcessModelVersionService((ProcessModelVersion) pmv);
    ProcessModelVersionService old = services.putIfAbsent(pmv, service);
    if (old != null) {
      return old;
    }
    service.register();
    return service;
  }

  /**
   * Removes every service whose application matches the id or can no longer be loaded; removing
   * while iterating is allowed because the map's iterator tolerates concurrent change.
   */
  private void applicationDeleted(final Object applicationId) {
    try {
      for (ProcessModelVersionService service : services.values()) {
        IApplication application;
        try {
          application = service.getProcessModelVersion().getApplication();
        }
        catch (PersistentObjectDeletedException ex) {
          application = null;
        }
        if (application == null || ((Long) applicationId).equals(application.getId())) {
          removeService(service);
        }
      }
    } catch (PersistencyException ex) {
      LOGGER.error("Could not remove process model version services of deleted application [id={0}]", ex,
              new Object[] { applicationId });
    }
  }

  /**
   * Removal goes by the version key, and only the caller that really removed the entry stops and
   * unregisters it, so a second call for the same service does nothing.
   */
  public void removeService(ProcessModelVersionService service) {
    service = services.remove(service.getProcessModelVersion());
    if (service != null) {
      try {
        service.stop();
      }
      catch (Throwable th) {
        LOGGER.error("Could not stop process model version service {0}", th, new Object[] { service.getId() });
      }
      service.unregister();
    }
  }

  private void processModelDeleted(final Object processModelId) {
    try {
      for (ProcessModelVersionService service : services.values()) {
        IProcessModel processModel;
        try {
          processModel = service.getProcessModelVersion().getProcessModel();
        }
        catch (PersistentObjectDeletedException ex) {
          processModel = null;
        }
        if (processModel == null || ((Long) processModelId).equals(processModel.getId())) {
          removeService(service);
        }
      }
    } catch (PersistencyException ex) {
      LOGGER.error("Could not remove process model version services of deleted process model [id={0}]", ex,
              new Object[] { processModelId });
    }
  }

  /**
   * Creates and registers a missing service on demand, so a lookup can have that side effect.
   */
  ProcessModelVersionService getService(IProcessModelVersion pmv) {
    ProcessModelVersionService service = services.get(pmv);
    if (service != null) {
      return service;
    }
    return createService(pmv);
  }

  /**
   * Calling this creates the version's service if none exists yet.
   */
  boolean isActivityStateOperationInProgress(ProcessModelVersion pmv) {
    ProcessModelVersionService service = getService(pmv);
    if (service == null) {
      return false;
    }
    return service.isActivityStateOperationInProgress();
  }

  public String getErrorMessage(ProcessModelVersion pmv) {
    ProcessModelVersionService service = getService(pmv);
    if (service == null) {
      return null;
    }
    return service.getErrorMessage();
  }

  /**
   * Creates the services of all process model versions and registers this
   * manager as ApplicationConfigurationListener
   */
  void start() {
    // The dependent-service listener is added before any service is created, and the configuration
    // listener only after all existing versions have their services.
    appConfigManager.getServiceManager().addDependentServiceRegistrationListener(this);
    for (IProcessModelVersion pmv : new DeletedSafeIterable<>(appConfigManager.getProcessModelVersions())) {
      createService(pmv);
    }
    appConfigManager.addApplicationConfigurationListener(this);
  }

  /**
   * Unregisters this manager as ApplicationConfigurationListener and removes
   * all services
   */
  void stop() {
    // Configuration events are cut off first so that no new service is created while the existing
    // ones are removed.
    appConfigManager.removeApplicationConfigurationListener(this);
    appConfigManager.getServiceManager().removeDependentServiceRegistrationListener(this);
    for (ProcessModelVersionService service : services.values()) {
      removeService(service);
    }
  }

  public List<ILifecycle> getProcessModelVersionServiceLifecycles() {
    var lifecycles = new ArrayList<ProcessModelVersionServiceLifecycle>(services.size());
    for (ProcessModelVersionService service : services.values()) {
      try {
        // Services whose target state is inactive get no lifecycle; a service whose version was
        // deleted meanwhile is logged and skipped.
        if (service.getTargetActivityState() != ActivityState.INACTIVE) {
          lifecycles.add(new ProcessModelVersionServiceLifecycle(service));
        }
      } catch (PersistentObjectDeletedException ex) {
        LOGGER.debug("Temporary PMV from deployment on another cluster node was deleted for service ''{0}''", ex,
                new Object[] { service.getId() });
      }
    }
    // Sorting orders lifecycles by ascending version id; the copy widens the list type to
    // ILifecycle.
    Collections.sort(lifecycles);
    return new ArrayList<ILifecycle>(lifecycles);
  }

  public void dependentServiceRegistered(IService service, IService dependentService) {
    // Only process model version services are forwarded the newly registered dependent service;
    // others are ignored.
    if (service instanceof ProcessModelVersionService pmvService) {
      pmvService.dependentServiceAdded(dependentService);
    }
  }
}
