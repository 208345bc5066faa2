package ch.veltavan.ivy.scripting.breakpoint;

/**
 * Breakpoint for ivy script statements.
 */
public interface IIvyScriptBreakpoint extends IIvyBreakpoint
{
  /**
   * @return user defined description about the breakpoints purpose
   */
  String getDescription();
  
  /**
   * @return the break strategy that is used to determine if a debug context should be created or not.
   */
  IIvyScriptBreakStrategy getIvyScriptBreakStrategy();

}
