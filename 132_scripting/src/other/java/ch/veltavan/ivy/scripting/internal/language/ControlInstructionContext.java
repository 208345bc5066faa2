/*
 * Two shared instances tell a control visitor to add or remove a variable context around a block;
 * neither has a source position.
 */
package ch.veltavan.ivy.scripting.internal.language;

/**
 * Control instruction that adds or removes a variable context for a block.
 */
public class ControlInstructionContext extends ControlInstruction
{
  public final static ControlInstructionContext ADD = new ControlInstructionContext(true);
  public final static ControlInstructionContext REMOVE = new ControlInstructionContext(false);
  final boolean addContext;
  /**
   * Always the opposite of addContext, so exactly one of the two flags is set.
   */
  final boolean removeContext;


  /**
   * The constructor is private, so ADD and REMOVE are the only instances.
   */
  private ControlInstructionContext(boolean doAddContext)
  {
    super(null);
    addContext = doAddContext;
    removeContext = addContext == false;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionContext(this);
  }

  @Override
  protected String toStringInternal()
  {
    return new StringBuilder("context(")
     .append(addContext ? "add" : "remove")
     .append(")")
     .toString();
  }
}
