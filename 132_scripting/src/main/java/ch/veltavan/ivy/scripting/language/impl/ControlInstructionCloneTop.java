/*
 * Clone-top control step that carries a multiplyCount. It offers two shared presets: CONSUME_ONE
 * with 0 and DUPLICATE with 2.
 */
package ch.veltavan.ivy.scripting.language.impl;

/**
 * create x copies of the top obj on the stack
 */
public class ControlInstructionCloneTop extends ControlInstruction {

  public static final ControlInstructionCloneTop CONSUME_ONE = new ControlInstructionCloneTop(0);
  public static final ControlInstructionCloneTop DUPLICATE = new ControlInstructionCloneTop(2);
  final int multiplyCount;

  public ControlInstructionCloneTop(int count) {
    super(null);
    this.multiplyCount = count;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) {
    visitor.visitControlInstructionCloneTop(this);
  }

  /**
   * Shows the count, so DUPLICATE prints "clone(2x)".
   */
  @Override
  protected String toStringInternal() {
    return "clone(" + multiplyCount + "x)";
  }

}
