/*
 * Base of every script instruction. It holds the start and end source positions given at
 * construction and leaves dispatch to subclasses through acceptInstructionVisitor. toString
 * renders the node and all its children back to script text.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * A scripting language instruction.
 */
public abstract class Instruction implements IIvyScriptInstruction
{
  private final int start, end;

  Instruction(int instrStart, int instrEnd)
  {
    super();
    start = instrStart;
    end = instrEnd;
  }

  @Override
  public final int getStartPosition()
  {
    return start;
  }

  @Override
  public final int getEndPosition()
  {
    return end;
  }

  @Override
  public String toString()
  {
    try
    {
      // A fresh converter on each call keeps no indent or text between calls. If visiting throws
      // an IvyScriptException, the result is null rather than text.
      InstructionVisitor<?> visitor = new InstrToCode();
      acceptInstructionVisitor(visitor);
      return visitor.toString();
    }
    catch (IvyScriptException ex)
    {
      return null;
    }
  }

  public abstract <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException;
}
