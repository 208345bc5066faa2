/*
 * Engine debugger that listens to engine events once activated and hands each
 * pre-element-execution event, wrapped in a DebugContext with that element's breakpoints, to the
 * request thread it runs on. Breakpoints are kept per element PID and guarded by this object's
 * monitor, and readers get a copy of the stored list. A RequestStarted event stores the request
 * thread in a ThreadLocal and RequestFinished or RequestFailed removes it. Script breakpoint
 * callbacks on the same thread look it up there. The script debugger is activated and deactivated
 * together with the event registration.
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

public class Debugger
        implements IBpmEngineEventListener, IBpmEngineEventDeliveryListener, IBpmEngineDebugger,
        IScriptBreakpointEventHandler
{

  private final IEventPublisher eventPublisher;
  /**
   * Only read and written inside the synchronized activate and deactivate, which makes repeated
   * calls to either one do nothing.
   */
  private boolean isActivated = false;

  private final Map<PID, List<IProcessBreakpoint>> breakpoints = new HashMap<>();
  private final IScriptDebugger scriptDebugger;
  /**
   * Holds a value only between request start and finish or failure on the current thread; script
   * callbacks outside that window find null and are ignored.
   */
  private final ThreadLocal<RequestThread> requestThreads = new ThreadLocal<>();
  private final DebugEventFilter debugEventFilter = new DebugEventFilter();

  public Debugger(IEventPublisher eventPublisher)
  {
    this.eventPublisher = eventPublisher;
    this.scriptDebugger = DiCore.getGlobalInjector().getInstance(IScriptDebugger.class);
  }

  @Override
  public void eventOccured(BpmEngineEvent event)
  {
    // Only events whose source names this instance as its debugger are handled here and in
    // eventWasDelivered.
    if (event.getSource().getDebugger() != this)
    {
      return;
    }
    
    // Only request lifecycle events are handled here; element breakpoints are processed in
    // eventWasDelivered instead.
    if (event instanceof RequestStartedEvent)
    {
      RequestThread requestThread = getRequestThread((RequestStartedEvent) event);
      requestThreads.set(requestThread);
    }
    else if (event instanceof RequestFinishedEvent || event instanceof RequestFailedEvent)
    {
      // Removing the entry keeps a later request on the same thread from seeing a stale
      // RequestThread.
      requestThreads.remove();
    }
  }

  @Override
  public void eventWasDelivered(BpmEngineEvent event)
  {
    if (event.getSource().getDebugger() != this)
    {
      return;
    }
    if (event instanceof PreElementExecutionEvent)
    {
      preElementExecution((PreElementExecutionEvent) event);
    }
  }
  
  @Override
  public void handleScriptBreakpointEvent(IScriptBreakpointEvent breakpointEvent)
  {
    RequestThread requestThread = requestThreads.get();
    // A script breakpoint on a thread with no started request is ignored.
    if (requestThread == null)
    {
      return;
    }
    requestThread.suspendInScript(breakpointEvent);
  }
  
  @Override
  public void handleScriptResumedEvent()
  {
    RequestThread requestThread = requestThreads.get();
    if (requestThread == null)
    {
      return;
    }
    requestThread.resumedFromScript();
  }

  @Override
  public synchronized void activate()
  {
    // Guard keeps a second activate from adding the listener twice or activating the script
    // debugger again.
    if (!isActivated)
    {
      isActivated = true;
      eventPublisher.addEventListener(this);
      scriptDebugger.activate(this);
    }
  }

  public synchronized void deactivate()
  {
    if (isActivated)
    {
      isActivated = false;
      eventPublisher.removeEventListener(this);
      scriptDebugger.deactivate();
    }
  }

  @Override
  public synchronized void addBreakpoint(IProcessBreakpoint breakpoint)
  {
    // The same breakpoint added twice is stored twice; removeBreakpoint takes out one occurrence
    // per call.
    List<IProcessBreakpoint> breakpointsOnElement = this.breakpoints.get(breakpoint.getProcessElementId());
    if (breakpointsOnElement == null)
    {
      breakpointsOnElement = new ArrayList<>();
      this.breakpoints.put(breakpoint.getProcessElementId(), breakpointsOnElement);
    }
    breakpointsOnElement.add(breakpoint);
  }

  @Override
  public synchronized void removeBreakpoint(IProcessBreakpoint breakpoint)
  {
    List<IProcessBreakpoint> breakpointsOnElement = this.breakpoints.get(breakpoint.getProcessElementId());
    if (breakpointsOnElement != null)
    {
      breakpointsOnElement.remove(breakpoint);
      // Emptied lists are dropped from the map, so lookups fall back to the empty list in
      // getBreakpointsFor.
      if (breakpointsOnElement.isEmpty())
      {
        this.breakpoints.remove(breakpoint.getProcessElementId());
      }
    }
  }

  private void preElementExecution(PreElementExecutionEvent event)
  {
    // Events rejected by the filter skip breakpoint handling entirely.
    if (!debugEventFilter.test(event))
    {
      return;
    }
    // Returns a copy of the stored list, or an empty list when the element has none.
    List<IProcessBreakpoint> breakpointsOnElement = getBreakpointsFor(event.getProcessElement());
    DebugContext debugContext = new DebugContext(breakpointsOnElement, event);
    // The event's request thread must be the internal RequestThread, or the cast fails.
    RequestThread requestThread = (RequestThread) event.getRequestThread();
    requestThread.preElementExecution(debugContext);
  }

  /**
   * Synchronized so the copy reflects a consistent state while breakpoints are added or removed
   * concurrently.
   */
  private synchronized List<IProcessBreakpoint> getBreakpointsFor(IProcessElement processElement)
  {
    List<IProcessBreakpoint> breakpointsOnElement = breakpoints.get(processElement.getId());
    if (breakpointsOnElement != null)
    {
      return new ArrayList<>(breakpointsOnElement);
    }
    return Collections.emptyList();
  }

  private RequestThread getRequestThread(RequestEvent event)
  {
    return (RequestThread) event.getRequestThread();
  }

  /**
   * Removes all breakpoints but leaves activation and listener registration unchanged.
   */
  public synchronized void clear()
  {
    breakpoints.clear();
  }

}
