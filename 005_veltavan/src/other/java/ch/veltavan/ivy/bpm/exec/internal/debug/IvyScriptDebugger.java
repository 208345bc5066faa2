/*
 * Bridges IvyScript breakpoints to a process-engine debugger. activate finds the BPM engine whose
 * debugger is the given handler, registers this object as a listener on that engine's script
 * breakpoint manager, and keeps the handler. deactivate undoes both steps. While active, each
 * breakpoint event from the manager is passed to the handler, either as a wrapped suspend event or
 * as a resume notice.
 */
package ch.veltavan.ivy.bpm.exec.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEventHandler;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptDebugger;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointListener;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

public class IvyScriptDebugger implements IScriptDebugger, IIvyScriptBreakpointListener {

  @Inject
  private IBpmEngineManager engineManager;

  /**
   * Set by activate and cleared by deactivate. handleBreakpointEvent dereferences both fields, so
   * events are handled only between those two calls.
   */
  private IIvyScriptBreakpointManager breakpointManager;
  private IScriptBreakpointEventHandler breakpointHandler;

  @Override
  public void activate(IScriptBreakpointEventHandler debugger) {
    // If no engine owns this handler, the lookup throws before the listener is registered, so both
    // fields keep their previous values.
    this.breakpointManager = getBreakpointManagerFor(debugger);
    breakpointManager.addIvyScriptBreakpointListener(this);
    breakpointHandler = debugger;
  }

  @Override
  public void deactivate() {
    if (breakpointManager != null) {
      breakpointManager.removeIvyScriptBreakpointListener(this);
      breakpointManager = null;
    }
    breakpointHandler = null;
  }

  @Override
  public void handleBreakpointEvent(IIvyScriptBreakpointEvent breakpointEvent) {
    // Any kind other than SUSPENDED counts as a resume. The suspend event carries the manager so
    // that the handler can later resume the suspended thread through it.
    if (breakpointEvent.getKind() == IIvyScriptBreakpointEvent.Kind.SUSPENDED) {
      breakpointHandler.handleScriptBreakpointEvent(new ScriptBreakpointEvent(breakpointEvent, breakpointManager));
    } else {
      breakpointHandler.handleScriptResumedEvent();
    }
  }

  private IIvyScriptBreakpointManager getBreakpointManagerFor(IScriptBreakpointEventHandler debugger) {
    try {
      // Engines are matched by the identity of their debugger, not by equals, and the first match
      // wins.
      IBpmEngine engine = engineManager.getBpmEngines().stream()
              .filter(e -> e.getDebugger() == debugger)
              .findFirst()
              .orElseThrow(() ->
                      new IllegalArgumentException("Cannot get ivyScript breakpoint manager for debugger " + debugger)
              );
      return IvyScriptEngineProvider.of(engine.project().model()).getBreakpointManager();
    } catch (ResourceDataModelException ex) {
      // The checked model exception is rethrown unchecked, so activate fails with an
      // IvyRuntimeException.
      throw new IvyRuntimeException(ex);
    }
  }
}
