package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakStrategy;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;

/**
 * The manager casts every breakpoint's strategy to this class, so any strategy given to a
 * breakpoint must extend it. shouldBreak runs on the script thread before each instruction.
 */
public abstract class AbstractIvyScriptBreakStrategy implements IIvyScriptBreakStrategy
{
  /**
   * Determine if a breakpoint context should be created when the next ivy instruction should be
   * executed.
   * 
   * @param breakpointRequest - context specifying all execution parameters when a breakpoint is
   *        hit. Typically if the next instruction in the breakpoint context contains for example a
   *        method call which is part of the breakpoint search, the returned ivy script context
   *        should contains the Java object on which the method should be invoked.
   * 
   * @return - ivy script context, which initializes the context for the breakpoint or
   *         <code>null</code> if no breakpoint should be hit.
   *         
   * @throws IvyScriptRuntimeException - runtime exceptions that occur during creating an
   *         alternate ivy script context
   */
  public abstract IIvyScriptContext shouldBreak(IvyScriptBreakpointContext breakpointRequest) 
    throws IvyScriptRuntimeException;
  
}
