/*
 * Hands the finally block of a try-catch-finally instruction to a control visitor. Its text is
 * "finally: " followed by the block's text.
 */
package ch.veltavan.ivy.scripting.internal.language;

public class ControlInstructionFinally extends ControlInstruction
{
  final Instruction fFinallyBlock;

  public ControlInstructionFinally(InstructionTryCatchFinally parentInstruction)
  {
    super(parentInstruction);
    fFinallyBlock = parentInstruction.finallyBlock;

  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionFinally(this);
  }

  @Override
  protected String toStringInternal()
  {
    return new StringBuilder("finally: ").append(fFinallyBlock.toString()).toString();
  }

}
