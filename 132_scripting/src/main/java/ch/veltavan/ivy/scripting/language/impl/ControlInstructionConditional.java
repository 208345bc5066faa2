/*
 * Control step for a conditional operator. It keeps the second operand and the operator of the
 * source instruction.
 */
package ch.veltavan.ivy.scripting.language.impl;

/**
 * Conditional instruction for {@link InstructionConditionalOp}
 */
public class ControlInstructionConditional extends ControlInstruction {

  Instruction condExpr;
  InstructionConditionalOp.Operators condOp;

  /**
   * The argument must be non-null, because its fields are read directly. This also guarantees that
   * toStringInternal has an original instruction to print.
   */
  public ControlInstructionConditional(InstructionConditionalOp conditinalOp) {
    super(conditinalOp);
    this.condExpr = conditinalOp.second;
    this.condOp = conditinalOp.operator;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) {
    visitor.visitControlInstructionConditional(this);
  }

  @Override
  protected String toStringInternal() {
    return getOriginalInstruction().toString();
  }

}
