package ch.veltavan.ivy.enginemanagerbase;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.service.restricted.IService;

/**
 * Service created for an {@link IProcessModelVersion}.
 */
public interface IProcessModelVersionService extends IService
{
  /**
   * Returns the process model version for this service.
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * Method which will be called as soon as this service was removed from the service manager.
   * This can be for example due to deletion of the related process model version.
   * Note that this method will be called independently of the current service state.
   */
  default void removed()
  {
    // empty
  }
}
