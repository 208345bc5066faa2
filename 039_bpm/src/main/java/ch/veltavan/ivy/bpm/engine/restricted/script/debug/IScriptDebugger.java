package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

/**
 * Script debugger interface
 *
 */
public interface IScriptDebugger
{
  /**
   * Activates the debugger
   * @param handler callback handler for script breakpoint events
   */
  public void activate(IScriptBreakpointEventHandler handler);
}
