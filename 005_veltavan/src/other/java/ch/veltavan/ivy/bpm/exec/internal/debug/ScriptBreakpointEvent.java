/*
 * Adapts a suspended IvyScript breakpoint event to the engine's script-breakpoint interface and
 * pairs it with the manager that reported it. The breakpoint and the variables are read from the
 * wrapped event, and resume hands the event's suspended thread back to that manager.
 */
package ch.veltavan.ivy.bpm.exec.internal.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.engine.restricted.script.debug.IScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointEvent;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpointManager;

import java.util.List;

public class ScriptBreakpointEvent implements IScriptBreakpointEvent {

  private final IIvyScriptBreakpointEvent breakpointEvent;
  private final IIvyScriptBreakpointManager breakpointManager;

  public ScriptBreakpointEvent(IIvyScriptBreakpointEvent breakpointEvent, IIvyScriptBreakpointManager breakpointManager) {
    this.breakpointEvent = breakpointEvent;
    this.breakpointManager = breakpointManager;
  }

  @Override
  public IIvyBreakpoint getBreakpoint() {
    return breakpointEvent.getBreakpoint();
  }

  @Override
  public void resume() {
    // Resuming goes through the manager because the event itself only identifies the suspended
    // thread.
    breakpointManager.resumeFromBreakpoint(breakpointEvent.getSuspendedThread());
  }

  @Override
  public List<Variable> getContextVariables() {
    return new IvyScriptContextVariableProvider(breakpointEvent.getCurrentContext()).getVariables();
  }
}
