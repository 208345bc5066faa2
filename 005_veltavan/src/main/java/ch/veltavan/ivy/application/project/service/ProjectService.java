package ch.veltavan.ivy.application.project.service;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.service.IService;

/**
 * Service running in context of a {@link Project}
 *
 */
public interface ProjectService extends IService {

  Project project();

  /**
   * Hook invoked by the manager after the service was stopped and unregistered; exceptions are
   * logged there.
   */
  default void removed() {
    // do nothing
  }
}
