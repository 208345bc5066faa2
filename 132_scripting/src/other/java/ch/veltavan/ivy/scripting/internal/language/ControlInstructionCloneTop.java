package ch.veltavan.ivy.scripting.internal.language;

/**
 * Control instruction that multiplies or consumes the top value on the stack.
 */
public class ControlInstructionCloneTop extends ControlInstruction
{
  public static final ControlInstructionCloneTop CONSUME_ONE = new ControlInstructionCloneTop(0);
  public static final ControlInstructionCloneTop DUPLICATE = new ControlInstructionCloneTop(2);
  final int multiplyCount;

  /**
   * @param count number of copies of the top value to leave on the stack
   *        (0 consumes it, 2 duplicates it)
   */
  public ControlInstructionCloneTop(int count)
  {
    super(null);
    multiplyCount = count;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionCloneTop(this);
  }

  @Override
  protected String toStringInternal()
  {
    // For example, DUPLICATE prints as "clone(2x)" and CONSUME_ONE as "clone(0x)".
    return new StringBuilder("clone(")
     .append(multiplyCount)
     .append("x)")
     .toString();
  }


}
