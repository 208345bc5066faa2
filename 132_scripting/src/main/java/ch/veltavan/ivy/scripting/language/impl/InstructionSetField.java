package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for setting the value 
 * of a field of a target object.
 * 
 * The parser defines the semantic restrictions.
 * <pre>{@code
 * MethodCallConstruct: 
 *   target.fieldName = value //operator==ASSIGN
 *   target.fieldName &= value  // Same for all assignment operators.
 * }</pre>
 */
public class InstructionSetField extends Instruction
{
  /**
   * Name of the field on the object produced by target.
   */
  public final String fieldName;
  public final Instruction target;
  /**
   * ASSIGN stores value as given; the other operators correspond to the compound forms such as &=.
   */
  public final AssignmentOperator operator;
  public final Instruction value;
  
  /**
   * All parts are stored as given; no check is made here that the operator fits the types.
   */
  InstructionSetField(
          Instruction _target, String _fieldName, 
          AssignmentOperator _operator, Instruction _value,
          int start, int end)
  {
    super(start, end);
    target = _target;
    fieldName = _fieldName;
    operator = _operator;
    value = _value;
  }
  
  /**
   * Treated as an expression, not a statement, although it writes the field.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionSetField(this);
  }
}
