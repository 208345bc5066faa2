/*
 * Represents a try statement as a main block, an ordered list of catch clauses, and an optional
 * finally block. The visitor executes the whole structure through visitInstructionTryCatchFinally.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.util.Pair;

import java.util.List;

/**
 * Impementes a "try/catch/finally" block with 0..N catchBlocks
 * and optional finally block
 *
 */
public class InstructionTryCatchFinally extends Instruction
{

  public final InstructionBlock mainBlock;
  public final InstructionBlock finallyBlock;
  /**
   * Each pair joins the variable declaration that receives the caught value with its handler
   * block. The list keeps the caller's reference and order, and it may be empty.
   */
  public final List<Pair<InstructionDeclareVariable, InstructionBlock>> catchBlocks;


  protected InstructionTryCatchFinally(InstructionBlock _mainBlock,
          List<Pair<InstructionDeclareVariable, InstructionBlock>> _catchBlocks,
          InstructionBlock _finallyBlock, int start, int end)
  {
    super(start, end);
    mainBlock = _mainBlock;
    // The list is assigned by reference, so later changes the caller makes to it remain visible
    // through this node.
    catchBlocks = _catchBlocks;
    // finallyBlock may be null!
    finallyBlock = _finallyBlock;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionTryCatchFinally(this);
  }


  @Override
  public boolean isStatement()
  {
    return true;
  }

}
