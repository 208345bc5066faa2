/*
 * Breaks before an invoke instruction that calls a given method name on an object whose class is
 * the owner class or a subclass. The object is read with peek from the value stack, and a match
 * yields a child context in which "this" names that object.
 */
package ch.veltavan.ivy.scripting.internal.breakpoint;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.ControlInstructionInvoke;
import ch.veltavan.ivy.scripting.internal.language.NullWrapper;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyMethod;

public class MethodCallBreakStrategy extends AbstractIvyScriptBreakStrategy
{ 
  private IIvyMethod method;
  private IIvyClass<?> methodOwner;
  
  public MethodCallBreakStrategy(IIvyClass<?> methodOwner, IIvyMethod method)
  { 
    this.methodOwner = methodOwner;
    this.method = method;
  }

  @Override
  public IIvyScriptContext shouldBreak(IvyScriptBreakpointContext breakpointContext)
          throws IvyScriptRuntimeException
  { 
    Object targetObject = getTargetObject(breakpointContext);
    
    // On a match the strategy returns a context; null tells the manager to skip this breakpoint.
    if (shouldBreak(targetObject))
    { 
      return createContext(breakpointContext, targetObject);
    }
    
    return null;
  }


  private Object getTargetObject(IvyScriptBreakpointContext breakpointRequest)
  {
    if (!(breakpointRequest.nextInstruction instanceof ControlInstructionInvoke))
    { 
      return null;
    }
    
    ControlInstructionInvoke setInstr = 
        (ControlInstructionInvoke)breakpointRequest.nextInstruction;
    // Only the method name is passed, so the parameter types of method play no part in the match.
    if (!setInstr.isMethod(this.method.getName()))
    { 
      return null;
    }

    Object target = breakpointRequest.valueStack.peek();
    // A null or NullWrapper target never breaks.
    if (target == null || target instanceof NullWrapper)
    { 
      return null;
    }
    return target;
  }

  private boolean shouldBreak(Object targetObject)
  {
    if (targetObject == null)
    { 
      return false;
    }
    
    // isAssignableFrom accepts subclasses: with an owner class of Number, an Integer target
    // matches and a String target does not.
    return this.methodOwner.getJavaClass().isAssignableFrom(targetObject.getClass());
  }

  private IIvyScriptContext createContext(IvyScriptBreakpointContext breakpointRequest, Object targetObject)
          throws IvyScriptRuntimeException
  {
    try
    {
      IIvyScriptContext localContext = IvyScriptContextFactory.createIvyScriptContext(breakpointRequest.currentContext);
      // Declared with the owner class as its type rather than the runtime class of the target.
      localContext.declareVariable("this", this.methodOwner);
      localContext.setObject("this", targetObject);
      return localContext;
    }
    catch (IvyScriptException ex)
    {
      // Errors from declaring or setting the variable are rethrown as runtime errors tied to the
      // instruction.
      throw new IvyScriptRuntimeException(ex, breakpointRequest.nextInstruction);
    }
  }

}
