/*
 * Holds the condition and the two alternative branches of a "?:" expression as one tree node.
 * Evaluation is handed to the visitor passed in, through its visitInstructionConditional method.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements the "?:" conditional operator. The conditional operator is an expression,
 * not a statement.
 */
public class InstructionConditional extends Instruction
{

  /**
   * All three operands are stored as given, and the constructor does not check them for null.
   */
  public final Instruction condition;
  public final Instruction ifTrue;
  public final Instruction ifFalse;

  InstructionConditional(Instruction _condition, Instruction _ifTrue,
          Instruction _ifFalse, int start, int end)
  {
    super(start, end);
    condition = _condition;
    ifTrue = _ifTrue;
    ifFalse = _ifFalse;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConditional(this);
  }


  /**
   * Reported as an expression, so the node produces a value rather than standing alone as a
   * statement.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

}
