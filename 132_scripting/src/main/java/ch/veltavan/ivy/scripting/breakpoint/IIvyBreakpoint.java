package ch.veltavan.ivy.scripting.breakpoint;

/**
 * The interface Ivy breakpoint.
 * Note: implementations must implement equals and hashcode because these
 * are used to manage breakpoints in the breakpoint registry.
 */
public interface IIvyBreakpoint
{
  /**
   * Checked before any strategy runs; an inactive breakpoint stays installed but never suspends a
   * thread.
   */
  boolean isActive();
}
