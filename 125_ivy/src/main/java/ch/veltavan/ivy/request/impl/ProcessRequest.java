/*
 * Process request that carries a call depth and an identifier through chains of caller and child
 * requests. A request created from a caller sits one level deeper and copies the caller's
 * identifier, so children created through createChildRequest keep the identifier of the request
 * they started from. The newStart flag is likewise handed on to children and new roots. The
 * logging display string rewrites a GUID-based request path into the process's resource path and
 * appends case, task, identifier and depth.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.GuidUtil;

import java.util.Map;

public class ProcessRequest extends TaskRequest implements IProcessRequest
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessRequest.class);

  /**
   * Zero for a request without a caller, otherwise one more than the caller's depth.
   */
  private int callDepth = 0;
  private int requestId = 0;
  private final boolean newStart;

  public ProcessRequest(IProcessModelVersion pmv, String processPath, Map<String, Object> params,
          ITask task, ISession session, int parentRequestId, boolean newStart)
  {
    super(pmv, processPath, params, task, session);
    // Takes the identifier as given, while the call depth stays 0.
    this.requestId = parentRequestId;
    this.newStart = newStart;
  }

  public ProcessRequest(IProcessModelVersion pmv, String processPath, Map<String, Object> params,
          ITask task, ISession session, IProcessRequest callerProcessRequest, boolean newStart)
  {
    super(pmv, processPath, params, task, session);
    // With no caller, depth and identifier both keep their initial value 0.
    if (callerProcessRequest != null)
    {
      callDepth = callerProcessRequest.getCallDepth() + 1;
      requestId = callerProcessRequest.getIdentifier();
    }
    this.newStart = newStart;
  }

  @Override
  protected String getDisplayString()
  {
    try
    {
      StringBuilder display = new StringBuilder().append(getDisplayRequestPath().replaceAll("\\s+", " "))
              .append("(");
      if (getCase() != null)
      {
        display = display.append(getCase().getId()).append(".");
      }
      if (getTask() != null)
      {
        display = display.append(getTask().getId()).append(".");
      }
      return display.append(getIdentifier()).append(".").append(getCallDepth()).append(")").toString();
    }
    catch (PersistencyException ex)
    {
      // getCase and getTask may throw PersistencyException; in that case the raw request path is
      // shown instead.
      return getRequestPath();
    }
  }

  protected String getDisplayRequestPath()
  {
    String requestPath = getRequestPath();
    try
    {
      // The part after the last slash is kept as the link, and the part before it is treated as a
      // process id. For "<guid>/start.ivp" a found process yields its storage path without the
      // first two segments plus "/start.ivp"; a path without a slash is returned unchanged.
      int pos = requestPath.lastIndexOf('/');
      if (pos >= 0)
      {
        String link = requestPath.substring(pos + 1);
        IProcess process = getProcess(requestPath.substring(0, pos));
        if (process != null)
        {
          requestPath = process.getStorage().getFullPath().removeFirstSegments(2).toString();
          if (link != null)
          {
            requestPath += "/" + link;
          }
        }
      }
      return requestPath;
    }
    catch (Exception ex)
    {
      // Lookup failures are only logged and the unchanged path is returned, so building the
      // display string does not fail here.
      LOGGER.warn("Could not convert process id to resource path", ex);
      return requestPath;
    }
  }

  protected IProcess getProcess(String processId) throws ResourceDataModelException
  {
    // Only GUID ids are looked up; any other prefix gives null and the path is left as it is.
    if (GuidUtil.isGuid(processId))
    {
      return IProjectProcessManager.of(project()).findProcess(processId, false);
    }
    return null;
  }

  @Override
  public int getCallDepth()
  {
    return callDepth;
  }

  @Override
  public int getIdentifier()
  {
    return this.requestId;
  }

  @Override
  public boolean newStart()
  {
    return newStart;
  }

  @Override
  public IProcessRequest createChildRequest(IProcessModelVersion childProcessModelVersion,
          String requestPath, Map<String, Object> parameters, ITask task)
  {
    if (task == null)
    {
      // A null task means the child continues on this request's task.
      task = getTask();
    }
    // The child gets the session current on this thread, not necessarily this request's session,
    // and inherits this request's identifier, depth plus one and newStart.
    return new ProcessRequest(childProcessModelVersion, requestPath, parameters, task, ISession.current(), this, newStart);
  }

  @Override
  public IProcessElementRequest createChildProcessElementRequest(Object processData)
  {
    return new ProcessElementDataRequest(this, processData);
  }

  @Override
  public IProcessRequest getParentProcessRequest()
  {
    IRequest request = this;
    // Starts at the direct parent and skips any ancestor that is not a process request; returns
    // null when the chain ends without one.
    do
    {
      request = request.getParentRequest();

      if (request instanceof IProcessRequest)
      {
        return (IProcessRequest) request;
      }
    }
    while (request != null);
    return null;
  }

  public ProcessRequest createNewRootRequest(IProcessModelVersion processModelVersion, String processPath, Map<String, Object> params, ITask task, ISession session)
  {
    // A null caller makes the new request a root with depth 0 and identifier 0, while newStart is
    // taken from this request.
    return new ProcessRequest(processModelVersion, processPath, params, task, session, (IProcessRequest)null, newStart);
  }

  /**
   * Child request in the process model version that the project of the application stands for.
   */
  public IProcessRequest createChildRequest(Project childProject, String requestPath, Map<String, Object> parameters, ITask task)
  {
    return createChildRequest(IProcessModelVersion.of(childProject.model()), requestPath, parameters, task);
  }

  /**
   * New root request in the process model version that the project of the application stands for.
   */
  public ProcessRequest createNewRootRequest(Project project, String processPath, Map<String, Object> params, ITask task, ISession session)
  {
    return createNewRootRequest(IProcessModelVersion.of(project.model()), processPath, params, task, session);
  }
}
