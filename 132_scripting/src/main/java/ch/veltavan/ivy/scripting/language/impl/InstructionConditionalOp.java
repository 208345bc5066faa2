package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * Logical conditional operation. This is a boolean expression container for one of the conditional operators "&amp;&amp;"
 * or "||"
 */
public class InstructionConditionalOp extends Instruction
{
  /** Enumeration of logical operators. */
  enum Operators
  {
    /** Logical and. */
    AND,
    /** Logical or. */
    OR
  }

  /** First part of the expression. */
  public final Instruction first;
  /** Second part of the expression. */
  public final Instruction second;
  /** The logical operator. */
  public final Operators operator;

  /**
   * Create a new instance. Constructed will be a binary expression with two sub expressions.
   * 
   * @param _first
   * @param _second
   * @param _operator
   */
  InstructionConditionalOp(Instruction _first, Instruction _second, Operators _operator, int start, int end)
  {
    super(start, end);
    this.first = _first;
    this.second = _second;
    // Both operands are dereferenced when rendering, so neither may be null.
    this.operator = _operator;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConditionalOp(this);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }
}
