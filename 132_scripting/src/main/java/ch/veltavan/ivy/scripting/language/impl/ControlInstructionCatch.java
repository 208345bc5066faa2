/*
 * Control step for the catch part of a try/catch/finally. Each catch clause is a pair of the
 * declared exception variable, which may be absent, and its handler block.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.util.Pair;

import java.util.List;

/**
 * Catch instruction for {@link InstructionTryCatchFinally}
 */
public class ControlInstructionCatch extends ControlInstruction {

  /**
   * Assigned directly from the parent's catchBlocks, so it refers to the same list object rather
   * than a copy.
   */
  List<Pair<InstructionDeclareVariable, InstructionBlock>> fCatchBlocks;

  public ControlInstructionCatch(InstructionTryCatchFinally parentInstruction) {
    super(parentInstruction);
    this.fCatchBlocks = parentInstruction.catchBlocks;
  }

  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException {
    visitor.visitControlInstructionCatch(this);
  }

  @Override
  protected String toStringInternal() {
    StringBuilder buf = new StringBuilder();
    // Prints one line per clause, for example "catch <type>:<block>". A clause with no variable
    // prints "catch :" followed by the block.
    for (Pair<InstructionDeclareVariable, InstructionBlock> p : fCatchBlocks) {
      buf.append("catch ");
      if (p.getLeft() != null) {
        buf.append(p.getLeft().typeName);
      }
      buf.append(':');
      buf.append(p.getRight().toString());
      buf.append('\n');
    }
    return buf.toString();
  }
}
