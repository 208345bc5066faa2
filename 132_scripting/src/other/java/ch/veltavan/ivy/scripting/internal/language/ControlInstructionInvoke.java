/*
 * Asks a control visitor to call a function, method or constructor with a given number of
 * arguments, taken from the source instruction. The invokeType value tells the visitor which of
 * the three calls to make. isMethod lets other code recognise a particular method call, for
 * example the one produced by an increment.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ControlInstructionInvoke extends ControlInstruction
{
  enum InvokeType
  {
    FUNCTION, METHOD, CONSTRUCTOR
  }

  String callableName;
  IIvyClass<?> constructorType;
  int argumentCount;
  InvokeType invokeType;


  /**
   * An increment of a field becomes a call to the "+" method with one argument.
   */
  public ControlInstructionInvoke(InstructionIncrementField parentInstruction)
  {
    super(parentInstruction);
    this.callableName = "+";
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
    this.callableName = invokeMethod.methodName;
    this.argumentCount = invokeMethod.elements.length;
    invokeType = InvokeType.METHOD;
  }

  public ControlInstructionInvoke(InstructionInvokeConstructor invokeConstructor,
          IIvyScriptClassRepository classRepository)
  {
    super(invokeConstructor);
    invokeType = InvokeType.CONSTRUCTOR;
    // The class is resolved once here through the repository. callableName stays null for
    // constructors.
    this.constructorType = invokeConstructor.getClassType(classRepository);
    this.argumentCount = invokeConstructor.elements.length;

  }


  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
    throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionInvoke(this);
  }

  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }


  public boolean isMethod(String name)
  {
    // The type test runs first, so a constructor's null callableName is never compared. For
    // example, isMethod("+") returns true for an increment step.
    if (invokeType.equals(InvokeType.METHOD) && callableName.equals(name))
    {
      return true;
    }
    return false;
  }

}
