/*
 * Control instruction that reads a named variable or field. Each of the three constructors takes a
 * set-variable, increment-field or get-field instruction and fixes whether this is a field read.
 * accept then sends it to the matching visitor method.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionGet extends ControlInstruction
{
  /**
   * Set only by the constructors and true for both field-based ones; it selects
   * visitControlInstructionGetField over visitControlInstructionGetVariable.
   */
  private final boolean isField;

  String memberName;

  /**
   * Stays false for variable reads, since only the field constructors assign it.
   */
  boolean autoInitialize;

  public ControlInstructionGet(InstructionSetVariable setVariable)
  {
    super(setVariable);
    isField = false;
    memberName = setVariable.variableName;
  }

  public ControlInstructionGet(InstructionIncrementField incrementField, boolean autoInit)
  {
    super(incrementField);
    isField = true;
    memberName = incrementField.fieldName;
    // For increments the caller decides auto-initialization, while the get-field form copies it
    // from its instruction.
    autoInitialize = autoInit;
  }

  public ControlInstructionGet(InstructionGetField getField)
  {
    super(getField);
    isField = true;
    memberName = getField.fieldName;
    autoInitialize = getField.autoInitialize;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    if (isField)
      visitor.visitControlInstructionGetField(this);
    else
      visitor.visitControlInstructionGetVariable(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    // Shows the wrapped source instruction instead of a form of its own.
    return getOriginalInstruction().toString();
  }
}
