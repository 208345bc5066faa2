package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

/**
 * Callback handler for script breakpoint events
 *
 */
public interface IScriptBreakpointEventHandler
{
  /**
   * Called when script execution stops at a breakpoint. handleScriptResumedEvent is called once it
   * continues.
   */
  public void handleScriptBreakpointEvent(IScriptBreakpointEvent event);
  
  public void handleScriptResumedEvent();
}
