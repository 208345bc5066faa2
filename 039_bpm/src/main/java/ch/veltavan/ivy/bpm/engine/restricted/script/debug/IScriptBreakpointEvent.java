package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.scripting.breakpoint.IIvyBreakpoint;

import java.util.List;

/**
 * IvyScriptBreakpoint interface to fire events to the debugger
 */
public interface IScriptBreakpointEvent
{
  /**
   * Returns the breakpoint that caused the event
   * @return the breakpoint that caused the event
   */
  public IIvyBreakpoint getBreakpoint();

  /**
   * Resumes the current event (and continues script execution)
   */
  public void resume();
  
  /**
   * Retrieves the list of context variables at the breakpoint. 
   *
   * @return the list of context variables at the breakpoint
   */
  public List<Variable> getContextVariables();
}
