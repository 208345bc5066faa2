/*
 * Represents an assignment to a named field of the value a target expression yields. The node
 * stores the assignment operator and the value expression, and the visitor carries out the update.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements a field update.
 */
public class InstructionSetField extends Instruction
{


  public final Instruction target;
  public final String fieldName;
  /**
   * Holds the assignment form chosen by the builder. This node only stores it and leaves its
   * meaning to the visitor.
   */
  public final AssignmentOperator operator;
  /**
   * The right-hand expression, stored without a null check.
   */
  public final Instruction value;


  InstructionSetField(Instruction _target, String _fieldName,
          AssignmentOperator _operator, Instruction _value, int start, int end)
  {
    super(start, end);
    target = _target;
    fieldName = _fieldName;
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
    return vis.visitInstructionSetField(this);
  }
  
}
