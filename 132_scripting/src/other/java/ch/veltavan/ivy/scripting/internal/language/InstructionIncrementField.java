/*
 * Holds a "++/--" operation on a field of a target value, together with the step and the prefix or
 * postfix form. Execution happens in the visitor's visitInstructionIncrementField method.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Executes "++/--" prefix/postfix operator on field.
 */
public class InstructionIncrementField extends Instruction
{


  public final Instruction target;
  public final String fieldName;
  /**
   * The step is stored exactly as given, and no range or sign check is made here.
   */
  public final int incr;
  /**
   * True for the prefix form and false for the postfix form.
   */
  public final boolean prefix;


  InstructionIncrementField(Instruction _target, String _fieldName, int _incr,
          boolean _prefix, int start, int end)
  {
    super(start, end);
    target = _target;
    fieldName = _fieldName;
    incr = _incr;
    prefix = _prefix;
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionIncrementField(this);
  }
  
}
