/*
 * Contract for switching script debugging on with a breakpoint event handler, and off again.
 */
package ch.veltavan.ivy.bpm.engine.restricted.script.debug;

public interface IScriptDebugger
{
  void activate(IScriptBreakpointEventHandler breakpointEventHandler);

  void deactivate();
}
