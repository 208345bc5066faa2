/*
 * Wraps a low-level script suspend event so that the process debugger can read the breakpoint,
 * list the variables at the stop point and resume the suspended thread.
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
  /**
   * Needed because resuming is done by the manager, not by the event itself.
   */
  private final IIvyScriptBreakpointManager breakpointManager;

  public ScriptBreakpointEvent(IIvyScriptBreakpointEvent breakpointEvent,
          IIvyScriptBreakpointManager breakpointManager) {
    this.breakpointEvent = breakpointEvent;
    this.breakpointManager = breakpointManager;
  }

  @Override
  public IIvyBreakpoint getBreakpoint() {
    return breakpointEvent.getBreakpoint();
  }

  @Override
  public void resume() {
    // Resumes exactly the thread recorded in the event, so other threads stopped at breakpoints
    // stay suspended.
    breakpointManager.resumeFromBreakpoint(breakpointEvent.getSuspendedThread());
  }

  @Override
  public List<Variable> getContextVariables() {
    // Reads the variables from the context that was current when execution stopped.
    return new IvyScriptContextVariableProvider(breakpointEvent.getCurrentContext()).getVariables();
  }
}
