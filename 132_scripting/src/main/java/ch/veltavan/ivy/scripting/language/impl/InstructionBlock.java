package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

import java.util.List;

/**
 * A block of instructions.
 */
public class InstructionBlock extends InstructionArray
{
  /** Flags if the block needs its own variable context. */
  public final boolean needsOwnContext;

  /**
   * Construct a new block with instructions.
   * 
   * @param _instructions
   */
  InstructionBlock(Instruction[] _instructions, int start, int end)
  {
    super(_instructions, start, end);
    // True only if a direct element declares a variable. Declarations inside nested blocks do not
    // count.
    this.needsOwnContext = checkNeedsOwnContext();
  }

  /**
   * Constructor
   * 
   * @param instructions
   * @param _needsOwnContext
   */
  InstructionBlock(Instruction[] instructions, boolean _needsOwnContext, int start, int end)
  {
    super(instructions, start, end);
    // The given flag is used as is, without scanning the elements.
    this.needsOwnContext = _needsOwnContext;
  }

  /**
   * Construct a new block with instructions.
   * 
   * @param instructionList
   */
  InstructionBlock(List<Instruction> instructionList, int start, int end)
  {
    super(instructionList, start, end);
    this.needsOwnContext = checkNeedsOwnContext();
  }

  /**
   * Construct a new block with instructions.
   * 
   * @param instructionList
   * @param _needsOwnContext
   */
  InstructionBlock(List<Instruction> instructionList, boolean _needsOwnContext, int start, int end)
  {
    super(instructionList, start, end);
    this.needsOwnContext = _needsOwnContext;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionBlock(this);
  }

  /**
   * Scans direct children only, and stops at the first declaration found.
   */
  private boolean checkNeedsOwnContext()
  {
    for (IIvyScriptInstruction instr : this.elements)
    {
      if (instr instanceof InstructionDeclareVariable)
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isStatement()
  {
    // A block always reports itself as a statement.
    return true;
  }
}
