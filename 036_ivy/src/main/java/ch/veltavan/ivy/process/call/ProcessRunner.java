/*
 * Runs a process start synchronously in the BPM engine of its process model version and returns
 * the response parameters as a map. runProcessSync sends a plain process request for a model
 * version and request path. executeProcess first creates a task and case in a workflow session,
 * then sends a root process request carrying them, all inside Sudo.call.
 */
package ch.veltavan.ivy.process.call;

import ch.veltavan.ivy.application.IProcessModelVersion;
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
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.StringUtils;

public class ProcessRunner
{
  private static final Logger LOGGER = Logger.getClassLogger(ProcessRunner.class);

  public static Map<String, Object> runProcessSync(ProcessStartPath processPath, Map<String, Object> arguments) throws RequestException
  {
    // A relative path has no model version, so null is passed on as the version.
    return runProcessSync(processPath.getProcessModelVersion(), processPath.getGuidPath(), arguments);
  }

  public static Map<String, Object> runProcessSync(IProcessModelVersion pmv, String requestPath, Map<String, Object> arguments) throws RequestException
  {
    // Blank covers null, empty and whitespace-only paths; these are logged and rejected before any
    // request or engine lookup.
    if (StringUtils.isBlank(requestPath))
    {
      LOGGER.error("No process path defined");
      throw RequestExceptionBuilder.internalServerError(
              new NoSuchElementException("Process path not defined"))
              .build();
    }
    IProcessRequest request = RequestFactory.createProcessRequest(pmv, requestPath, arguments);
    IResponse response = ResponseFactory.createResponse();
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(pmv);
    // The result is read from the response only after handleRequest returns.
    bpmEngine.handleRequest(request, response);
    return toResultMap(response);
  }

  /**
   * Copies every parameter name the response reports into a new HashMap; no parameters gives an
   * empty map.
   */
  private static Map<String, Object> toResultMap(IResponse response)
  {
    Map<String, Object> result = new HashMap<>();
    Iterator<String> names = response.getParameterNames();
    while (names.hasNext())
    {
      String name = names.next();
      result.put(name, response.getParameter(name));
    }
    return result;
  }
  
  public static Map<String, Object> executeProcess(final IProcessStart processToStart, final Map<String, Object> parameters, final IWorkflowSession session)
  {
    // Checked outside the try, so a null start surfaces as IllegalArgumentException rather than
    // being wrapped.
    if (processToStart == null)
    {
      throw new IllegalArgumentException("Cannot execute process without knowing which process to execute");
    }
    
    try
    {
      // Any Throwable from the call, including RequestException and the missing-session
      // IllegalStateException, is rethrown wrapped in IvyRuntimeException.
      return Sudo.call(() -> executeProcessAsSystem(processToStart, parameters, session));
    } 
    catch (Throwable th)
    {
      throw new IvyRuntimeException(th);
    }
  }
  
  public static Map<String, Object> executeProcess(final IProcessStart processToStart, final Map<String, Object> parameters)
  {
    // If no current session is set, executeProcessAsSystem fails with IllegalStateException.
    IWorkflowSession wfSession = IWorkflowSession.current();
    return executeProcess(processToStart, parameters, wfSession);
  }

  @SuppressWarnings("deprecation")
  private static Map<String, Object> executeProcessAsSystem(IProcessStart processToStart, Map<String, Object> parameters, IWorkflowSession session)
          throws RequestException
  {
    if (session == null)
    {
      throw new IllegalStateException("No session set for process execution. Create a session or pass one");
    }
    if (parameters == null)
    {
      // A null parameter map becomes an empty map before the request is built.
      parameters = Collections.<String, Object>emptyMap();
    }
    // The task and case must exist first, because the root request carries the task together with
    // the session.
    ITask task = session.createTaskAndCase(processToStart);
    IRequest request = RequestFactory.createRootProcessRequest(
            processToStart.getProcessModelVersion(),
            processToStart.getRequestPath(),
            parameters,
            task,
            session);
    IResponse response = ResponseFactory.createResponse();
    IBpmEngine bpmEngine = IBpmEngineManager.instance().getBpmEngine(processToStart.getProcessModelVersion());

    bpmEngine.handleRequest(request, response);
    return response.getParameters();
  }
}
