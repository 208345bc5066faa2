/*
 * Two shared control instructions, ADD and REMOVE, that a visitor receives through
 * visitControlInstructionContext; their flags tell it which of the two it got.
 */
package ch.veltavan.ivy.scripting.language.impl;

public class ControlInstructionContext extends ControlInstruction
{
  /**
   * The constructor is private, so these two constants are the only instances and can be compared
   * by identity.
   */
  public final static ControlInstructionContext ADD = new ControlInstructionContext(true);
     public final static ControlInstructionContext REMOVE = new ControlInstructionContext(false);

      final boolean addContext;
    
      /**
       * Always the negation of addContext, so exactly one of the two flags is true.
       */
      final boolean removeContext; 

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
  {
    visitor.visitControlInstructionContext(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    StringBuffer result = new StringBuffer("context"); //$NON-NLS-1$
    // Renders as context(add) or context(remove).
    result.append("(").append(addContext ? "add" : "remove").append(")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    return result.toString();
  }

  private ControlInstructionContext(boolean doAddContext)
  {
    // No source instruction exists for these instances, so null is passed as the parent.
    super(null);
    this.addContext = doAddContext;
    this.removeContext = !addContext;
  }

}
