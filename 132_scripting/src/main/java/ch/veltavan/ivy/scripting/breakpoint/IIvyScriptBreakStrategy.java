package ch.veltavan.ivy.scripting.breakpoint;

/**
 * The break strategy is responsible to determine if a debug context should be created or not.
 */
public interface IIvyScriptBreakStrategy
{
  
}
