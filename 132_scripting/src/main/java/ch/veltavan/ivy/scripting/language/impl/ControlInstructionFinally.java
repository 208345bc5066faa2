/*
 * Control instruction built from a try/catch/finally instruction that keeps its finally block, so
 * a visitor can run that block through visitControlInstructionFinally.
 */
package ch.veltavan.ivy.scripting.language.impl;

public class ControlInstructionFinally extends ControlInstruction
{
  final Instruction fFinallyBlock;

  public ControlInstructionFinally(InstructionTryCatchFinally parentInstruction)
  {
    super(parentInstruction);
    // The block reference is copied once here; reassigning the parent's finallyBlock field later
    // does not change this instruction.
    this.fFinallyBlock = parentInstruction.finallyBlock;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionFinally(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    StringBuffer result = new StringBuffer("finally"); //$NON-NLS-1$
    // Prints as finally: followed by the block's own text.
    result.append(": ").append(fFinallyBlock.toString());  //$NON-NLS-1$
    return result.toString();
  }
}
