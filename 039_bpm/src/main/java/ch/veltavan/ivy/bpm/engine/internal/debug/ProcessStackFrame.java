/*
 * Holds what the debugger knows about one process execution on a request thread: the request
 * active when the frame was built, the element now executing, and a pending script breakpoint.
 * Every public getter locks on the owning RequestThread, the same monitor its state transitions
 * use. Context variables come from the script breakpoint event if there is one. Otherwise they are
 * computed by handing a job to the suspended request thread and waiting until that thread leaves
 * EXECUTING_COMMAND.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.api.API;
import ch.veltavan.ivy.bpm.engine.internal.core.RequestProcessor;
import ch.veltavan.ivy.bpm.engine.internal.event.IEventPublisherInternal;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessStackFrame;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IRequestThread;
import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEvent;
import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Collections;
import java.util.List;

public class ProcessStackFrame implements IProcessStackFrame {

  private final IEventPublisherInternal eventPublisher;
  private final RequestProcessor requestProcessor;
  private final IProcessRequest processRequest;
  private final RequestThread requestThread;
  private DebugContext lastDebugContext;
  private IScriptBreakpointEvent scriptBreakpointEvent;
  private IProcessElement processElement;

  public ProcessStackFrame(RequestThread requestThread, IEventPublisherInternal eventPublisher,
          RequestProcessor requestProcessor) {
    this.requestThread = requestThread;
    this.eventPublisher = eventPublisher;
    this.requestProcessor = requestProcessor;
    // The request is read from the thread that constructs the frame, so the frame records that
    // thread's current request.
    this.processRequest = IProcessRequest.current();
  }

  @Override
  public IProcessRequest getProcessRequest() {
    synchronized (requestThread) {
      return processRequest;
    }
  }

  @Override
  public IProcessElement getExecutingProcessElement() {
    synchronized (requestThread) {
      // Once a debug context is set, it takes precedence; the explicitly set element only serves
      // until the first context arrives.
      if (lastDebugContext == null) {
        return processElement;
      }
      return lastDebugContext.getProcessElement();
    }
  }

  @Override
  public List<Variable> getContextVariables() {
    synchronized (requestThread) {
      // A script breakpoint takes precedence because its event already holds the variables.
      if (scriptBreakpointEvent != null) {
        return scriptBreakpointEvent.getContextVariables();
      }
      // The job is handed over only when SUSPENDED, because executeInContextOfRequestThread drops
      // commands in any other state and the job would then never run.
      if (lastDebugContext != null && requestThread.getState() == IRequestThread.State.SUSPENDED) {
        return evaluateContextVariables();
      }
    }
    return Collections.emptyList();
  }

  private List<Variable> evaluateContextVariables() {
    EvaluateContextVariablesJob evaluateJob = new EvaluateContextVariablesJob(lastDebugContext);
    // This switches the state to EXECUTING_COMMAND and notifies. The request thread, waiting in
    // suspendAndWaitForResume, runs the job, then sets SUSPENDED again once its queue is empty,
    // which notifies this waiter.
    requestThread.executeInContextOfRequestThread(evaluateJob);
    while (requestThread.getState()==IRequestThread.State.EXECUTING_COMMAND) {
      try {
        // The caller holds the requestThread monitor, and wait releases it so the request thread
        // can run the job. An interrupt is rethrown as an unchecked IvyRuntimeException.
        requestThread.wait();
      } catch (InterruptedException ex) {
        throw new IvyRuntimeException(ex);
      }
    }
    return evaluateJob.getEvaluatedContextVariables();
  }

  IEventPublisherInternal getEventPublisher() {
    return eventPublisher;
  }

  RequestProcessor getRequestProcessor() {
    return requestProcessor;
  }

  void setDebugContext(DebugContext debugContext) {
    this.lastDebugContext = debugContext;
  }

  void setCurrentProcessElement(IProcessElement processElement) {
    this.processElement = processElement;
  }

  void setScriptBreakpointEvent(IScriptBreakpointEvent breakpointEvent) {
    this.scriptBreakpointEvent = breakpointEvent;
  }

  void resumeFromScript() {
    // The event must be non-null, and RequestThread checks isSuspendedInScript first. Clearing it
    // makes getContextVariables stop reporting the script's variables.
    scriptBreakpointEvent.resume();
    scriptBreakpointEvent = null;
  }

  boolean isSuspendedInScript() {
    if (scriptBreakpointEvent != null) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    if (processRequest==null) {
      return "<unknown request>";
    }
    return processRequest.toString();
  }

  @Override
  public Variable getContextVariable(String name) {
    API.checkParameterNotEmpty(name, "name");
    // An empty name is rejected. If nothing matches, the result is null; if several variables
    // share the name, findAny may return any of them.
    return getContextVariables().stream().filter(it -> it.getName().equals(name)).findAny().orElse(null);
  }

}
