package ch.veltavan.ivy.scripting.breakpoint;

/**
 * 
 * Interface for handling ivy script breakpoint events.
 *
 */
public interface IIvyScriptBreakpointListener
{
  /**
   * Handles a breakpoint event.
   *
   * @param event the breakpoint event
   */
  void handleBreakpointEvent(IIvyScriptBreakpointEvent event);
  
}
