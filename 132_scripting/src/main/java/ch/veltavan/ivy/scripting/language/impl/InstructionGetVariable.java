/*
 * Read of a named variable. A leading '#' marks a read that must not auto-initialise, and it is
 * stored as a flag rather than kept in the name.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * Read a variable instruction.
 */
public class InstructionGetVariable extends Instruction
{
  /** Name of the variable. */
  public final String variableName;
  public final boolean autoInitialize;

  /**
   * Constructor.
   * 
   * @param name
   */
  InstructionGetVariable(String name, int start, int end)
  {
    super(start, end);
    // For example, "#count" is stored as "count" with autoInitialize false, while "count" keeps
    // autoInitialize true. The name must not be null.
    if (name.startsWith("#"))
    {
      this.variableName = name.substring(1);
      this.autoInitialize = false;
    }
    else
    {
      this.variableName = name;
      this.autoInitialize = true;
    }
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionGetVariable(this);
  }
}
