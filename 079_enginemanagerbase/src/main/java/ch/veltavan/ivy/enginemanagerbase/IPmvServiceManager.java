package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.manager.IManager;

import java.util.Set;

/**
 * Implementations return at most one service per process model version. In
 * AbstractPmvServiceManager the set from getRequiredServices is never null but may contain null
 * for an inactive required version.
 */
public interface IPmvServiceManager<T extends IProcessModelVersionService> extends IManager {
  /**
   * Returns the service for the specified process model version. The service is
   * created if it does not exist and the process model version is in an active state.
   * 
   * @param pmv
   *          process model version
   * @return service, or null if there is none
   */
  T getService(IProcessModelVersion pmv);

  /**
   * Returns the services of all required process model versions of the specified
   * process model version.
   * 
   * @param processModelVersion the process model version to get the required services for
   * @return set of services, never null
   */
  Set<T> getRequiredServices(IProcessModelVersion processModelVersion);

  /**
   * Has the service of the specified process model version been created
   * 
   * @param processModelVersion process model version
   * @return true if service was instantiated, false otherwise
   */
  boolean isServiceInstantiated(IProcessModelVersion processModelVersion);
}
