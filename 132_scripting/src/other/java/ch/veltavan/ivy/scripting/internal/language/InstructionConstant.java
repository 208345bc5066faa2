/*
 * Wraps a value fixed when the node is built and passes it to the visitor's
 * visitInstructionConstant method for evaluation.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements a constant value of the Ivy Java.
 */
public class InstructionConstant extends Instruction
{

  /**
   * Declared as Object, so any value, including null, is stored unchanged.
   */
  public final Object value;


  InstructionConstant(Object _value, int start, int end)
  {
    super(start, end);
    value = _value;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConstant(this);
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }

}
