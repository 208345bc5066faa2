package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.log.Logger;

/**
 * A request that runs within a process model version of an application.
 */
public interface IProcessModelVersionRequest extends IApplicationRequest
{
  /**
   * @return the process model version the request runs in
   */
  IProcessModelVersion getProcessModelVersion();

  /**
   * @return the process model of the version
   */
  IProcessModel getProcessModel();

  /**
   * @return the project of the process model version
   */
  Project project();

  /**
   * @param category the category to log to
   * @return the runtime logger of the process model version for the given category
   */
  Logger getRuntimeLog(RuntimeLogCategory category);

  /**
   * @return the request the current thread works on if it is a {@link IProcessModelVersionRequest}, else null
   */
  static IProcessModelVersionRequest current()
  {
    return IRequest.current() instanceof IProcessModelVersionRequest request ? request : null;
  }
}
