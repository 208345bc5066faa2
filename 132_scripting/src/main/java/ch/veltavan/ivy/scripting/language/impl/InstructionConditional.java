package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * Conditional (if / else) instruction.
 */
public class InstructionConditional extends Instruction
{
  /** The condition expression. */
  public final Instruction condition;
  /** The block that is executed if the condition is true. */
  public final Instruction ifTrue;
  /** The block that is executed if the condition is false. */
  public final Instruction ifFalse;

  /**
   * Create a new instance.
   * 
   * @param _condition
   * @param _ifTrue
   * @param _ifFalse
   */
  InstructionConditional(Instruction _condition, Instruction _ifTrue, Instruction _ifFalse, int start, int end)
  {
    super(start, end);
    this.condition = _condition;
    this.ifTrue = _ifTrue;
    // ifFalse is null when there is no else branch. The renderer then writes only the if part.
    this.ifFalse = _ifFalse;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConditional(this);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }
}
