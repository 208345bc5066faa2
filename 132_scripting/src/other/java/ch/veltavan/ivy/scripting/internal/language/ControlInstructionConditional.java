package ch.veltavan.ivy.scripting.internal.language;

/**
 * Keeps only the second operand and the operator; the first operand's value must already be on the
 * stack when this runs.
 */
public class ControlInstructionConditional extends ControlInstruction
{
  Instruction condExpr;
  InstructionConditionalOp.Operators condOp;

  /**
   * Turn a conditional operation into a control instruction. Afterwards, it must
   * be made sure to have the right stack for this operation
   *
   * @param conditinalOp original enclosing operations
   */
  public ControlInstructionConditional(InstructionConditionalOp conditinalOp)
  {
    super(conditinalOp);
    condExpr = conditinalOp.second;
    condOp = conditinalOp.operator;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionConditional(this);
  }

  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }

}
