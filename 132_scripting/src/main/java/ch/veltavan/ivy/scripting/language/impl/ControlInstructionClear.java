/*
 * Clear control step, shared as one stateless singleton without a source instruction.
 */
package ch.veltavan.ivy.scripting.language.impl;

/**
 * clear instruction
 */
public class ControlInstructionClear extends ControlInstruction {
  public static final ControlInstructionClear INSTANCE = new ControlInstructionClear();

  /**
   * Passing null leaves both positions at -1.
   */
  private ControlInstructionClear() {
    super(null);
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) {
    visitor.visitControlInstructionClear(this);
  }

  @Override
  protected String toStringInternal() {
    return "clear()";
  }

}
