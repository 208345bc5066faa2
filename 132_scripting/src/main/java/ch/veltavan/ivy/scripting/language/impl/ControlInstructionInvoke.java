/*
 * Control instruction describing a call to a function, a method or a constructor, with its name or
 * target class and its argument count. Each constructor takes the matching source instruction and
 * records the call kind. An increment-field instruction becomes a one-argument method call named
 * +. The visitor reads these fields in visitControlInstructionInvoke.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ControlInstructionInvoke extends ControlInstruction
{
  static enum InvokeType
  {
    FUNCTION, METHOD, CONSTRUCTOR
  }

  String callableName;

  /**
   * Set only by the constructor variant; it stays null for functions and methods, which are
   * identified by callableName.
   */
  IIvyClass<?> constructorType;

  /**
   * Taken from the length of the source instruction's elements array, so a call with three
   * argument expressions gives 3 and a call without arguments gives 0.
   */
  int argumentCount;

  InvokeType invokeType;

  public ControlInstructionInvoke(InstructionIncrementField parentInstruction)
  {
    super(parentInstruction);
    // An increment is modeled as a call to the + method with exactly one argument.
    this.callableName = "+"; //$NON-NLS-1$
    this.argumentCount = 1;
    this.invokeType = InvokeType.METHOD;
  }

  public ControlInstructionInvoke(InstructionInvokeFunction invokeFunction)
  {
    super(invokeFunction);
    callableName = invokeFunction.functionName;
    argumentCount = invokeFunction.elements.length;
    invokeType = InvokeType.FUNCTION;
  }

  public ControlInstructionInvoke(InstructionInvokeMethod invokeMethod)
  {
    super(invokeMethod);
    callableName = invokeMethod.methodName;
    argumentCount = invokeMethod.elements.length;
    invokeType = InvokeType.METHOD;
  }

  public ControlInstructionInvoke(InstructionInvokeConstructor invokeConstructor, IIvyScriptClassRepository classRepository)
  {
    super(invokeConstructor);
    // callableName stays null here; constructor calls are identified by constructorType, which is
    // resolved through the class repository at construction time.
    invokeType = InvokeType.CONSTRUCTOR;
    constructorType = invokeConstructor.getClassType(classRepository);
    argumentCount = invokeConstructor.elements.length;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionInvoke(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }

  public boolean isMethod(String name)
  {
    // True only for METHOD calls with exactly this name, so isMethod("+") matches the increment
    // form but not a function named +. The type test runs first, so the null callableName of a
    // constructor call is never compared.
    if (InvokeType.METHOD.equals(invokeType) && callableName.equals(name))
      return true;
    else
      return false;
  }
}
