/*
 * Control instruction for a conditional expression that keeps its true and false branches, so
 * visitControlInstructionSelect can choose one.
 */
package ch.veltavan.ivy.scripting.language.impl;

public class ControlInstructionSelect extends ControlInstruction
{
  /**
   * Taken from the conditional's ifTrue branch, while elseExpr comes from ifFalse.
   */
  Instruction ifExpr;

  Instruction elseExpr;

  public ControlInstructionSelect(InstructionConditional conditional)
  {
    super(conditional);
    ifExpr = conditional.ifTrue;
    elseExpr = conditional.ifFalse;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionSelect(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    // The select: prefix sets this apart from the wrapped conditional's own text.
    return "select: " + getOriginalInstruction().toString(); //$NON-NLS-1$
  }
}
