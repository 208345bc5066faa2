/*
 * Passes the catch clauses of a try-catch-finally instruction to a control visitor, and prints
 * them one clause per line.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.util.Pair;

import java.util.List;

public class ControlInstructionCatch extends ControlInstruction
{
  /**
   * Refers to the same list object as the parent's catchBlocks. Each pair holds the declared
   * exception variable and its handler block.
   */
  List<Pair<InstructionDeclareVariable, InstructionBlock>> fCatchBlocks;

  public ControlInstructionCatch(InstructionTryCatchFinally parentInstruction)
  {
    super(parentInstruction);
    fCatchBlocks = parentInstruction.catchBlocks;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
    throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionCatch(this);
  }

  @Override
  protected String toStringInternal()
  {
    StringBuffer buf = new StringBuffer();
    for (Pair<InstructionDeclareVariable, InstructionBlock> p: fCatchBlocks)
    {
      buf.append("catch ");
      // The declared variable may be null, which gives a line starting with "catch :" followed by
      // the block text.
      if (p.getLeft() != null)
      {
        buf.append(p.getLeft().typeName);
      }
      buf.append(':');
      buf.append(p.getRight().toString());
      buf.append('\n');
    }
    return buf.toString();
  }

}
