/*
 * Runs a process synchronously in the BPM engine of a project and hands back the response
 * parameters as a map. runProcessSync sends a plain process request built from a project and
 * request path. executeProcess first runs under Sudo, creates a task and case in a workflow
 * session, and sends a root process request bound to that task. Both paths create a fresh
 * response, look up the engine for the project through IBpmEngineManager, pass request and
 * response to handleRequest, then read the parameters out of the response.
 */
package ch.veltavan.ivy.process.call;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IResponse;
import ch.veltavan.ivy.request.RequestException;
import ch.veltavan.ivy.request.RequestFactory;
import ch.veltavan.ivy.request.ResponseFactory;
import ch.veltavan.ivy.request.restricted.RequestExceptionBuilder;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.workflow.IProcessStart;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowSession;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;

public class ProcessRunner
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessRunner.class);

  /**
   * Unpacks the start path into its project and GUID path; processPath itself must not be null.
   */
  public static Map<String, Object> runProcessSync(ProcessStartPath processPath, Map<String, Object> arguments) throws RequestException
  {
    return runProcessSync(processPath.getProcessModelVersion(), processPath.getGuidPath(), arguments);
  }

  public static Map<String, Object> runProcessSync(Project project, String requestPath, Map<String, Object> arguments) throws RequestException
  {
    // A null, empty or whitespace-only path is rejected before any request is built, surfacing as
    // a RequestException built as an internal server error that wraps a NoSuchElementException.
    if (StringUtils.isBlank(requestPath))
    {
      LOGGER.error("No process path defined");
      throw RequestExceptionBuilder.internalServerError(new NoSuchElementException("Process path not defined")).build();
    }
    IProcessRequest request = RequestFactory.createProcessRequest(project, requestPath, arguments);
    IResponse response = ResponseFactory.createResponse();
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(project);
    bpmEngine.handleRequest(request, response);
    return toResultMap(response);
  }
  
  /**
   * Walks the response's parameter-name iterator and copies each name with its value into a new
   * HashMap, so the caller gets a map built for this call.
   */
  private static Map<String, Object> toResultMap(IResponse response)
  {
    Map<String, Object> result = new HashMap<>();
    var names = response.getParameterNames();
    while(names.hasNext())
    {
      String name = names.next();
      result.put(name, response.getParameter(name));
    }
    return result;
  }
  
  /**
   * A null start is rejected before Sudo is entered. Any Throwable from the Sudo call, including
   * the checked RequestException and the missing-session IllegalStateException, reaches the caller
   * wrapped in an unchecked IvyRuntimeException.
   */
  public static Map<String, Object> executeProcess(final IProcessStart processToStart, final Map<String, Object> parameters, final IWorkflowSession session)
  {
    if (processToStart == null)
    {
      throw new IllegalArgumentException("Cannot execute process without knowing which process to execute");
    }
    try
    {
      return Sudo.call(() -> executeProcessAsSystem(processToStart, parameters, session));
    }
    catch (Throwable th)
    {
      throw new IvyRuntimeException(th);
    }
  }

  /**
   * Uses the session bound to the current thread; if that is null, executeProcessAsSystem fails on
   * its session check.
   */
  public static Map<String, Object> executeProcess(final IProcessStart processToStart, final Map<String, Object> parameters)
  {
    IWorkflowSession wfSession = IWorkflowSession.current();
    return executeProcess(processToStart, parameters, wfSession);
  }
  
  private static Map<String, Object> executeProcessAsSystem(IProcessStart processToStart, Map<String, Object> parameters, IWorkflowSession session) throws RequestException
  {
    if (session == null)
    {
      throw new IllegalStateException("No session set for process execution. Create a session or pass one");
    }
    if (parameters == null)
    {
      // Null input is treated as no arguments, so the request always receives a map.
      parameters = Collections.emptyMap();
    }

    // The task must exist before the request is built, because the root request carries it
    // together with the session.
    ITask task = session.createTaskAndCase(processToStart);

    IRequest request = RequestFactory.createRootProcessRequest(
            processToStart.getProcessModelVersion().project(), processToStart.getRequestPath(),
            parameters, task, session);
    IResponse response = ResponseFactory.createResponse();
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(processToStart.getProcessModelVersion().project());
    bpmEngine.handleRequest(request, response);
    // Returns the map from getParameters as is, without the copy that toResultMap makes for
    // runProcessSync.
    return response.getParameters();
  }
}
