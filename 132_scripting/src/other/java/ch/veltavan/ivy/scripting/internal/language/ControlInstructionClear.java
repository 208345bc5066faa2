/*
 * A single shared control instruction that asks a control visitor to perform its clear step. It
 * has no source instruction, so its positions are -1.
 */
package ch.veltavan.ivy.scripting.internal.language;

public class ControlInstructionClear  extends ControlInstruction
{
  public static final ControlInstructionClear INSTANCE = new ControlInstructionClear();

  private ControlInstructionClear()
  {
    super(null);
  }
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionClear(this);
  }

  @Override
  protected String toStringInternal()
  {
    return "clear()";
  }
}
