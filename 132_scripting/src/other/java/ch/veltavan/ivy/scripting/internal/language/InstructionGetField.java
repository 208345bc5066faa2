/*
 * Represents a read of a named field on the value produced by a target expression. A "#" prefix on
 * the name switches off auto-initialization.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements field access for value types.
 */
public class InstructionGetField extends Instruction
{


  public final Instruction target;
  public final String fieldName;
  public final boolean autoInitialize;


  InstructionGetField(Instruction _target, String _fieldName, int start, int end)
  {
    super(start, end);
    target = _target;
    // For example, "#name" gives fieldName "name" with autoInitialize false, while "name" is kept
    // as is with autoInitialize true. A null name throws before any field is set.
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
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionGetField(this);
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }
  
}
