package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.workflow.ITask;

import java.util.Map;

/**
 * A request that executes a process. Calls of sub processes run in child requests.
 */
public interface IProcessRequest extends ITaskRequest
{
  /**
   * @return the number of process requests this request is nested in
   */
  int getCallDepth();

  /**
   * @return the identifier of this process request
   */
  int getIdentifier();

  /**
   * @return true if the request starts a new process rather than continuing one
   */
  boolean newStart();

  /**
   * @param processModelVersion the process model version the child runs in
   * @param requestPath the path of the child request
   * @param parameters the parameters of the child request
   * @param task the task the child works on
   * @return a new child request of this request
   */
  IProcessRequest createChildRequest(IProcessModelVersion processModelVersion, String requestPath,
          Map<String, Object> parameters, ITask task);

  /**
   * @param processData the process data of the element
   * @return a new child request that carries the given process data
   */
  IProcessElementRequest createChildProcessElementRequest(Object processData);

  /**
   * @return the nearest parent request that is a process request, or null
   */
  IProcessRequest getParentProcessRequest();

  /**
   * @return the ivy project of the process model version of this request
   */
  default IIvyProject getProject()
  {
    return IvyProjectNavigationUtil.getIvyProject(getProcessModelVersion());
  }

  /**
   * @return the request the current thread works on if it is a {@link IProcessRequest}, else null
   */
  static IProcessRequest current()
  {
    return IRequest.current() instanceof IProcessRequest request ? request : null;
  }
}
