/*
 * Breaks before an invoke instruction when its method name matches and its receiver is an instance
 * of the method owner's Java class. The receiver comes from the top of the value stack. On a hit
 * it returns a child of the current context in which `this` is bound to the receiver. Only the
 * method name is passed to the instruction check.
 */
package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;
import ch.veltavan.ivy.scripting.language.impl.ControlInstructionInvoke;
import ch.veltavan.ivy.scripting.language.impl.NullWrapper;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;

/**
 * Breaks on ivy script method calls on objects assignable to the method owner.
 */
public class MethodCallBreakStrategy extends AbstractIvyScriptBreakStrategy
{
  private final IIvyMethod method;
  private final IIvyClass<?> methodOwner;

  public MethodCallBreakStrategy(IIvyClass<?> methodOwner, IIvyMethod method)
  {
    this.methodOwner = methodOwner;
    this.method = method;
  }

  @Override
  public IIvyScriptContext shouldBreak(IvyScriptBreakpointContext breakpointRequest)
          throws IvyScriptRuntimeException
  {
    // This is null for a non-invoke instruction, another method name, or a null receiver, and the
    // private shouldBreak then returns false.
    Object targetObject = getTargetObject(breakpointRequest);
    if (shouldBreak(targetObject))
    {
      return createContext(breakpointRequest, targetObject);
    }
    return null;
  }

  private Object getTargetObject(IvyScriptBreakpointContext breakpointRequest)
  {
    if(breakpointRequest.nextInstruction instanceof ControlInstructionInvoke)
    {
      ControlInstructionInvoke setInstr = (ControlInstructionInvoke)breakpointRequest.nextInstruction;
      if(!setInstr.isMethod(method.getName()))
      {
        return null;
      }
      // peek reads the receiver without removing it, so the stack the interpreter resumes with is
      // left as it was.
      Object target = breakpointRequest.valueStack.peek();
      // A NullWrapper on the stack counts as a null receiver, so a call on null never breaks.
      if(target == null || target instanceof NullWrapper)
      {
        return null;
      }
      return target;
    }
    return null;
  }

  private boolean shouldBreak(Object targetObject)
  {
    if(targetObject == null)
    {
      return false;
    }
    // isAssignableFrom makes subclass instances match too: an owner class that is a supertype of
    // the receiver's runtime class still breaks.
    return methodOwner.getJavaClass().isAssignableFrom(targetObject.getClass());
  }

  private IIvyScriptContext createContext(IvyScriptBreakpointContext breakpointRequest, Object targetObject)
          throws IvyScriptRuntimeException
  {
    try
    {
      // A child of the current context keeps the script's locals visible. `this` is declared with
      // the owner's Ivy type, not the receiver's runtime class.
      IIvyScriptContext localContext = IvyScriptContextFactory.createIvyScriptContext(breakpointRequest.currentContext);
      localContext.declareVariable("this", this.methodOwner);
      localContext.setObject("this", targetObject);
      return localContext;
    }
    catch (IvyScriptException ex)
    {
      // The checked exception is rethrown as a runtime exception tied to the instruction about to
      // run.
      throw new IvyScriptRuntimeException(ex, breakpointRequest.nextInstruction);
    }
  }
}
