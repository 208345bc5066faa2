/*
 * Read of a named field on a target expression. A leading '#' in the source name is stripped at
 * construction and turned into a flag, which the text form uses to restore the '#'.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * Field access instruction.
 */
public class InstructionGetField extends Instruction
{
  /** The target object instruction. */
  public final Instruction target;
  /** Name of the field. */
  public final String fieldName;
  /**
   * False only when the given name began with '#'.
   */
  public final boolean autoInitialize;

  /**
   * Constructor.
   * 
   * @param _target
   * @param _fieldName
   */
  InstructionGetField(Instruction _target, String _fieldName, int start, int end)
  {
    super(start, end);
    this.target = _target;
    // Only one leading '#' is removed: "#foo" becomes "foo" with autoInitialize false, and "##foo"
    // becomes "#foo". A null name throws here.
    if (_fieldName.startsWith("#"))
    {
      this.fieldName = _fieldName.substring(1);
      this.autoInitialize = false;
    }
    else
    {
      this.fieldName = _fieldName;
      this.autoInitialize = true;
    }
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionGetField(this);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }
}
