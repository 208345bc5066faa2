/*
 * Extends a task request run by the process engine so that it tracks call depth and a request
 * identifier across nested calls. A child created from a caller gets the caller's identifier and
 * the caller's depth plus one, while a root request starts at zero, so the identifier groups one
 * chain of calls. The display string combines a readable process path with the case id, task id,
 * identifier and depth.
 */
package ch.veltavan.ivy.request.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.request.IProcessElementRequest;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.log.Logger;
import ch.veltavan.util.GuidUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Represents an invocation of IvyScript elements by the engine.
 */
public class ProcessRequest extends TaskRequest implements IProcessRequest
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessRequest.class);

  /**
   * Zero for a root request; each child level adds one.
   */
  private int callDepth = 0;
  /**
   * Taken from the caller or given directly, so all requests in one call chain share it.
   */
  private int requestId = 0;

  private final boolean newStart;

  public ProcessRequest(Project project, String processPath, Map<String, Object> parameters, ITask task, ISession session, int requestId, boolean newStart)
  {
    super(project, processPath, parameters, task, session);

    this.requestId = requestId;
    this.newStart = newStart;
  }

  public ProcessRequest(Project project, String processPath, Map<String, Object> parameters, ITask task, ISession session,  IProcessRequest callerProcessRequest, boolean newStart)
  {
    super(project, processPath, parameters, task, session);
    
    if (callerProcessRequest != null)
    {
      this.callDepth = callerProcessRequest.getCallDepth() + 1;      
      this.requestId = callerProcessRequest.getIdentifier();
    }
    this.newStart = newStart;
  }

  @Override
  protected String getDisplayString()
  {
    try
    {
      StringBuilder display = new StringBuilder(getDisplayRequestPath().replaceAll("\\s+", " ")).append("(");

      if (getCase() != null)
      {
        display = display.append(getCase().getId()).append(".");
      }
      if (getTask() != null)
      {
        display = display.append(getTask().getId()).append(".");
      }
      return display.append(getIdentifier()).append(".").append(getCallDepth()).append(")").toString();
      
    } catch (PersistencyException ex)
    {
      // If the case or task cannot be read, the raw request path is shown instead.
      return getRequestPath();
    }
  }

  protected String getDisplayRequestPath()
  {
    String requestPath = getRequestPath();
    try
    {
      // The part before the last slash is treated as a process id, and the part after it as the
      // start link.
      int pos = requestPath.lastIndexOf('/');
      if (pos >= 0)
      {
        String link = requestPath.substring(pos + 1);
        IProcess process = getProcess(requestPath.substring(0, pos));
        if (process != null)
        {
          // Replaces the process id with the process's project-relative storage path minus its
          // first segment, so the segments processes/Order give "Order", and the link is then
          // appended.
          requestPath = Arrays.stream(process.getStorage().projectRelativePath().segments()).skip(1).collect(Collectors.joining("/"));
          if (link != null)
          {
            requestPath = requestPath + "/" + link;
          }
        }
      }
      return requestPath;
    } catch (Exception ex)
    {
      // Any failure while resolving the path keeps the raw request path and logs a warning.
      LOGGER.warn("Could not convert process id to resource path", ex);
    }
    return requestPath;
  }

  protected IProcess getProcess(String processId)
  {
    // Only GUID-shaped ids are looked up; any other id yields null, so the path is shown as it is.
    if (GuidUtil.isGuid(processId))
    {
      return IProjectProcessManager.of(projectModel()).findProcess(processId);
    }
    return null;
  }

  @Override
  public int getCallDepth()
  {
    return this.callDepth;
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
  public IProcessRequest createChildRequest(Project childProject, String requestPath, Map<String,Object> parameters, ITask task)
  {
    // A child with no task of its own runs under this request's task; its session is the one
    // current on the thread, and it inherits newStart.
    if (task == null)
    {
      task = getTask();
    }
    ProcessRequest request = new ProcessRequest(childProject, requestPath, parameters, task, ISession.current(), this, newStart);
    return request;
  }

  @Override
  public IProcessElementRequest createChildProcessElementRequest(Object processData)
  {
    return new ProcessElementDataRequest(this, processData);
  }

  @Override
  public IProcessRequest getParentProcessRequest()
  {
    // Walks up the parent chain, skipping requests that are not process requests, and returns null
    // when it reaches the top without finding one.
    IRequest request = this;
    do
    {
      request = request.getParentRequest();
      if (request instanceof IProcessRequest)
      {
        return (IProcessRequest)request;
      }
    }
    while (request != null);
    return null;
  }

  public ProcessRequest createNewRootRequest(Project p, String requestPath, Map<String, Object> parameters, ITask task, ISession session)
  {
    // A null caller gives a root request with depth and identifier zero, keeping this request's
    // newStart.
    return new ProcessRequest(p, requestPath, parameters, task, session, null, newStart);
  }

}
