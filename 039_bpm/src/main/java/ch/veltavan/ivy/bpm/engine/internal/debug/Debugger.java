/*
 * Connects the engine's event stream with breakpoints and script debugging. Once activated, it
 * listens to engine events and ignores those whose source belongs to another debugger. It
 * remembers the request thread of each running request per Java thread, and for each pre-execution
 * event it hands that element's breakpoints, wrapped in a DebugContext, to the request thread.
 * Script breakpoint and resume callbacks use the remembered thread to suspend or resume that
 * request. Breakpoints live in a map keyed by element id, guarded by this object's lock.
 */
package ch.veltavan.ivy.bpm.engine.internal.debug;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IBpmEngineDebugger;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessBreakpoint;
import ch.veltavan.ivy.bpm.engine.restricted.event.BpmEngineEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventDeliveryListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.IBpmEngineEventListener;
import ch.veltavan.ivy.bpm.engine.restricted.event.IEventPublisher;
import ch.veltavan.ivy.bpm.engine.restricted.event.PreElementExecutionEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFailedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestFinishedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.event.RequestStartedEvent;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEvent;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEventHandler;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptDebugger;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link IBpmEngineDebugger}
 */
public class Debugger
        implements IBpmEngineEventListener, IBpmEngineEventDeliveryListener, IBpmEngineDebugger,
                IScriptBreakpointEventHandler {

  private final IEventPublisher eventPublisher;
  /**
   * Only read and written under the lock in activate.
   */
  private boolean isActivated = false;
  /**
   * Holds no empty lists, because removeBreakpoint drops a key once its list is empty.
   */
  private final Map<PID, List<IProcessBreakpoint>> breakpoints = new HashMap<>();
  private final IScriptDebugger scriptDebugger;
  /**
   * Set on request start and removed on finish or failure, so script callbacks on a thread with no
   * running request find null.
   */
  private final ThreadLocal<RequestThread> requestThreads = new ThreadLocal<>();
  private final DebugEventFilter debugEventFilter = new DebugEventFilter();
  
  public Debugger(IEventPublisher eventPublisher) {
    this.eventPublisher = eventPublisher;
    this.scriptDebugger = DiCore.getGlobalInjector().getInstance(IScriptDebugger.class);
  }

  @Override
  public void eventOccured(BpmEngineEvent event) {
    if (event.getSource().getDebugger() != this) {
      return;
    }
    
    if (event instanceof RequestStartedEvent) {
      RequestThread requestThread = getRequestThread((RequestStartedEvent) event);
      requestThreads.set(requestThread);
    } 
    else if (event instanceof RequestFinishedEvent || event instanceof RequestFailedEvent) {
      requestThreads.remove();
    }
  }

  @Override
  public void eventWasDelivered(BpmEngineEvent event) {
    if (event.getSource().getDebugger() != this) {
      return;
    }
    
    if (event instanceof PreElementExecutionEvent) {
      preElementExecution((PreElementExecutionEvent)event);
    }
  }

  @Override
  public void handleScriptBreakpointEvent(IScriptBreakpointEvent breakpointEvent) {
    RequestThread requestThread = requestThreads.get();  
    // Script breakpoints on a thread outside a tracked request are ignored.
    if (requestThread == null) {
      return;
    }
    requestThread.suspendInScript(breakpointEvent);
  }

  @Override
  public void handleScriptResumedEvent() {
    RequestThread requestThread = requestThreads.get();
    if (requestThread == null) {
      return;
    }
    requestThread.resumedFromScript();
  }
  
  @Override
  public synchronized void activate() {
    // Repeated calls register the listener and the script debugger only once.
    if (!isActivated) {
      isActivated = true;
      eventPublisher.addEventListener(this);
      scriptDebugger.activate(this);
    }
  }
  
  @Override
  public synchronized void addBreakpoint(IProcessBreakpoint breakpoint) {
    List<IProcessBreakpoint> breakpointsOnElement = breakpoints.get(breakpoint.getProcessElementId());
    if (breakpointsOnElement == null) {
      breakpointsOnElement = new ArrayList<IProcessBreakpoint>();
      breakpoints.put(breakpoint.getProcessElementId(), breakpointsOnElement);
    }
    // The same breakpoint can be added twice; each removeBreakpoint call then removes one
    // occurrence.
    breakpointsOnElement.add(breakpoint);
  }

  @Override
  public synchronized void removeBreakpoint(IProcessBreakpoint breakpoint) {
    List<IProcessBreakpoint> breakpointsOnElement = breakpoints.get(breakpoint.getProcessElementId());
    if (breakpointsOnElement != null) {
      breakpointsOnElement.remove(breakpoint);
      if (breakpointsOnElement.isEmpty()) {
        breakpoints.remove(breakpoint.getProcessElementId());
      }
    }
  }

  private void preElementExecution(PreElementExecutionEvent event) {
    // Filtered events, such as a call returning on its error input, never reach the request
    // thread.
    if (!debugEventFilter.test(event)) {
      return;
    }
    
    // The list is copied under the lock, so the context can iterate it while breakpoints change.
    List<IProcessBreakpoint> breakpointsOnElement = getBreakpointsFor(event.getProcessElement());
    DebugContext debugContext = new DebugContext(breakpointsOnElement, event);
    RequestThread requestThread = (RequestThread)event.getRequestThread();
    requestThread.preElementExecution(debugContext);
  }

  /**
   * Elements without breakpoints get an empty list.
   */
  private synchronized List<IProcessBreakpoint> getBreakpointsFor(IProcessElement processElement) {
    // Returns a copy of the stored list, not the list itself.
    List<IProcessBreakpoint> breakpointsOnElement = breakpoints.get(processElement.getId());
    if (breakpointsOnElement != null) {
      return new ArrayList<>(breakpointsOnElement);
    } else {
      return Collections.emptyList();
    }
  }

  private RequestThread getRequestThread(RequestEvent event) {
    return (RequestThread)event.getRequestThread();
  }
  
  /**
   * Removes all breakpoints but leaves the debugger activated and listening.
   */
  public synchronized void clear() {
    breakpoints.clear();
  }
}
