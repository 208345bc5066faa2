/*
 * Represents an assignment to a named variable, using a stored assignment operator and value
 * expression. Evaluation is left to the visitor's visitInstructionSetVariable method.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Set the value of a variable.
 */
public class InstructionSetVariable extends Instruction
{

  public final String variableName;
  /**
   * Carried unchanged to the visitor, which decides how the operator combines with the current
   * value.
   */
  public final AssignmentOperator operator;
  public final Instruction value;


  InstructionSetVariable(String _variableName, AssignmentOperator _operator,
          Instruction _value, int start, int end)
  {
    super(start, end);
    variableName = _variableName;
    operator = _operator;
    value = _value;
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionSetVariable(this);
  }
  
}
