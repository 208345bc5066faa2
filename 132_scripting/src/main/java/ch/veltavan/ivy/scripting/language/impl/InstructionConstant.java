/*
 * Literal value in the script tree. It may hold any object; when the tree is turned back into
 * text, string values are quoted and all others are printed through String.valueOf.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * Constant value instruction.
 */
public class InstructionConstant extends Instruction
{
  /** The constant value. */
  public final Object value;

  /**
   * Create a new instance.
   * 
   * @param _value
   */
  InstructionConstant(Object _value, int start, int end)
  {
    super(start, end);
    // Stored as given, including null.
    this.value = _value;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionConstant(this);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }
}
