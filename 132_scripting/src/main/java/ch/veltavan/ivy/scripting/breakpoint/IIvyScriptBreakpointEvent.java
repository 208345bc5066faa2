package ch.veltavan.ivy.scripting.breakpoint;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

/**
 * 
 * Event that is fired when a script breakpoint is hit.
 *
 */
public interface IIvyScriptBreakpointEvent
{
  /**
   * @return the breakpoint that was hit
   */
  IIvyScriptBreakpoint getBreakpoint();

  /**
   * @return the ivy script instruction that was executed when the breakpoint was hit
   */
  IIvyScriptInstruction getInstruction();

  /**
   * @return the current ivy script context specifying all local variables that are in scope
   */
  IIvyScriptContext getCurrentContext();

  /**
   * @return the thread that is suspended at the breakpoint.
   */
  Thread getSuspendedThread();
  
  /**
   * @return kind of breakpoint event
   */
  Kind getKind();
  
  /**
   * Each hit fires SUSPENDED before the thread waits and RESUMED after it continues. Both events
   * are fired on the suspended thread itself.
   */
  enum Kind
  {
    SUSPENDED, RESUMED
  }
}
