/*
 * Holds two operand nodes and one logical operator as a single expression node. Work is done only
 * by the visitor, which receives the node through visitInstructionConditionalOp.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Executes a logical comparision operator.
 */
public class InstructionConditionalOp extends Instruction
{


  public final Instruction first;
  public final Instruction second;
  public final Operators operator;

  /**
   * The only two operators this node can carry, and the constructor stores exactly one of them.
   */
  enum Operators
  {
    AND, OR
  }


  /**
   * The order of first and second is kept as given, so the visitor can evaluate the left operand
   * before the right.
   */
  InstructionConditionalOp(Instruction _first, Instruction _second,
          Operators _operator, int start, int end)
  {
    super(start, end);
    first = _first;
    second = _second;
    operator = _operator;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConditionalOp(this);
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }

}
