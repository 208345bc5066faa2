package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.util.Pair;

import java.util.List;

/**
 * IvyScript parser syntax tree element for exception handling.
 * 
 * The parser defines the syntax of the constructs.
 * <pre>{@code
 * TryCatchFinallyConstruct:
 *  try {main block} catch (name typename) {catch block} .... catch(name typename) finally { finally block}
 * }</pre>
 */
public class InstructionTryCatchFinally extends Instruction
{
  public final InstructionBlock mainBlock;
  public final InstructionBlock finallyBlock;
  /**
   * One pair per catch clause, in the order of the list: the declared exception variable and its
   * block.
   */
  public final List<Pair<InstructionDeclareVariable, InstructionBlock>>catchBlocks;
  
  protected InstructionTryCatchFinally(
          InstructionBlock _mainBlock, 
          List<Pair<InstructionDeclareVariable, InstructionBlock>> _catchBlocks, 
          InstructionBlock _finallyBlock,
          int start, int end)
  {
    super(start, end);
    mainBlock = _mainBlock;
    // The list is stored without copying, so later changes to the caller's list show through here.
    catchBlocks = _catchBlocks;
    finallyBlock = _finallyBlock;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionTryCatchFinally(this);
  }

  /**
   * Try blocks count as statements, unlike most other instructions here.
   */
  @Override
  public boolean isStatement()
  {
    return true;
  }
  
  
}
