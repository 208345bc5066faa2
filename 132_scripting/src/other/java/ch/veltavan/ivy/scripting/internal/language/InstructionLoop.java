package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements a "for(init;condition;inkr)" statement.
 * <br> Not that "init" is always null for sugared "while" loops.
 */
public class InstructionLoop extends Instruction
{


  public final Instruction init;
  /**
   * Stored without a null check. Only init and inkr are documented as optional.
   */
  public final Instruction condition;
  public final Instruction inkr;
  public final InstructionBlock block;

  /**
   * The while form has no init and no increment, so both are null.
   */
  InstructionLoop(Instruction _condition, InstructionBlock _block, int start, int end)
  {
    this(null, _condition, null, _block, start, end);
  }


  InstructionLoop(Instruction _init, Instruction _condition,
          Instruction _inkr, InstructionBlock _block, int start, int end)
  {
    super(start, end);
    // init may be null
    init = _init;
    condition = _condition;
    // inkr may be null
    inkr = _inkr;
    block = _block;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionLoop(this);
  }


  @Override
  public boolean isStatement()
  {
    return true;
  }
}
