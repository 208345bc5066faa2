package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for setting the value 
 * of an variable.
 * 
 * The parser defines the semantic restrictions.
 * <pre>{@code
 * MethodCallConstruct: 
 *   variableName = value   //operator==ASSIGN
 *   variableName &= value  // Same for other ops.
 * }</pre>
 */
public class InstructionSetVariable extends Instruction
{
  /**
   * Name of the variable written.
   */
  public final String variableName;
  /**
   * ASSIGN stores value as given; the other operators correspond to the compound forms such as &=.
   */
  public final AssignmentOperator operator;
  public final Instruction value;
   
  /**
   * All parts are stored as given; no check is made here that the operator fits the types.
   */
  InstructionSetVariable(
          String _variableName, 
          AssignmentOperator _operator, Instruction _value, 
          int start, int end)
  {
    super(start, end);
    variableName = _variableName;
    operator = _operator;
    value = _value;
  }

  /**
   * Treated as an expression, not a statement, although it writes the variable.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionSetVariable(this);
  }

 
}
