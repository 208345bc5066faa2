package ch.veltavan.ivy.scripting.internal.breakpoint;

import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakStrategy;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;

/**
 * The manager casts each breakpoint's strategy to this type, so strategies must extend this class.
 */
public abstract class AbstractIvyScriptBreakStrategy implements IIvyScriptBreakStrategy
{ 
  /**
   * Should the runtime break and immeadtly provide additional context information for
   * debugging purpose?
   */
  public abstract IIvyScriptContext shouldBreak(IvyScriptBreakpointContext breakpointContext) throws IvyScriptRuntimeException;
}
