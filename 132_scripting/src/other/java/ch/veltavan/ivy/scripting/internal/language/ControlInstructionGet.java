/*
 * Reads a named variable or field for a control visitor. It is built from a set-variable,
 * increment-field or get-field instruction and keeps that instruction's text.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionGet extends ControlInstruction
{
  /**
   * Decides which visit method runs: the two field constructors lead to field reads, and the
   * set-variable constructor leads to variable reads.
   */
  private boolean isField;
  String memberName;
  boolean autoInitialize;


  public ControlInstructionGet(InstructionSetVariable setVariable)
  {
    super(setVariable);
    this.isField = false;
    // autoInitialize keeps its default of false for variable reads.
    this.memberName = setVariable.variableName;
  }

  public ControlInstructionGet(InstructionIncrementField incrementField, boolean autoInit)
  {
    super(incrementField);
    this.isField = true;
    this.memberName = incrementField.fieldName;
    // The caller decides about auto-initialization here, whereas a get-field read copies the flag
    // from its source.
    this.autoInitialize = autoInit;
  }

  public ControlInstructionGet(InstructionGetField getField)
  {
    super(getField);
    this.isField = true;
    this.memberName = getField.fieldName;
    this.autoInitialize = getField.autoInitialize;
  }


  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
    throws IvyScriptRuntimeException
  {
    if (isField)
    {
      visitor.visitControlInstructionGetField(this);
    }
    else
    {
      visitor.visitControlInstructionGetVariable(this);
    }

  }

  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }

}
