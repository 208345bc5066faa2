/*
 * Debugger entry point: it is activated, and process breakpoints are added to it or removed from
 * it.
 */
package ch.veltavan.ivy.bpm.engine.restricted.debug;

public interface IBpmEngineDebugger {

  void activate();

  void addBreakpoint(IProcessBreakpoint processBreakpoint);

  void removeBreakpoint(IProcessBreakpoint processBreakpoint);

}
