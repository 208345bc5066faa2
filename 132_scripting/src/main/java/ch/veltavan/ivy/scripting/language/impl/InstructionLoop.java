package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element loops (while, do-while and for-loop).
 * The parser defines the syntax of the constructs.
 * <pre>{@code
 * WhileConstruct:
 *   while|do (condition) do-statement   //LoopPost
 *   for(init; condition; inkr) do-statement.   //LoopPost
 * }</pre>
 */
public class InstructionLoop extends Instruction
{
  /**
   * Null for while and do loops; only the for form sets it.
   */
  public final Instruction init;
  public final Instruction condition;
  /**
   * Step expression of a for loop; null for while and do loops.
   */
  public final Instruction inkr;
  public final InstructionBlock block;
  
  /**
   * While/do form: init and inkr are null, so visitors must accept null for both.
   */
  InstructionLoop(Instruction _condition, InstructionBlock _block, int start, int end)
  {
    this(null, _condition, null, _block, start, end);
  }
  
  InstructionLoop(final Instruction _init, final Instruction _condition, final Instruction _inkr, InstructionBlock _block, int start, int end)
  {
    super(start, end);
    init = _init;
    condition = _condition;
    inkr = _inkr;
    block = _block;
  }
  
  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionLoop(this);
  }

  /**
   * Loops count as statements, unlike most other instructions here.
   */
  @Override
  public boolean isStatement()
  {
    return true;
  }
}
