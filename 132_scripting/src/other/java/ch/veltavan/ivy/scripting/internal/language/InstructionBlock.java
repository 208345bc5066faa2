package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import java.util.List;

/**
 * A structured block of instructions (code). If the block declares new variables,
 * it is to be executed with a context containing these new variables.
 *
 */
public class InstructionBlock extends InstructionArray 
{

  /** True if the block must be executed with an new evaluation context (because it 
   * declares a variable). 
   */
  public final boolean needsOwnContext;
  
  /**
   * needsOwnContext is derived here from the children rather than passed in.
   */
  InstructionBlock(Instruction[] _instructions, int start, int end)
  {
    super(_instructions, start, end);
    // Must follow the super call, because the scan reads elements, which the base constructor
    // assigns.
    needsOwnContext = checkNeedsOwnContext();
  }
  
  
  /**
   * The flag given here is used as is; no scan of the children is done.
   */
  InstructionBlock(Instruction[] _instructions, boolean _needsOwnContext, int start, int end)
  {
    super(_instructions, start, end);
    needsOwnContext = _needsOwnContext;
  }

  
  InstructionBlock(List<Instruction> _instructionList, int start, int end)
  {
    super(_instructionList, start, end);
    needsOwnContext = checkNeedsOwnContext();
  }


  InstructionBlock(List<Instruction> _instructionList, boolean _needsOwnContext, int start, int end)
  {
    super(_instructionList, start, end);
    needsOwnContext = _needsOwnContext;
  }

  
  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionBlock(this);
  }


  /**
   * Only direct children are checked. A declaration inside a nested block does not set this
   * block's flag. One declaration anywhere among the children is enough.
   */
  private boolean checkNeedsOwnContext()
  {
    for (IIvyScriptInstruction instr : elements)
      if (instr instanceof InstructionDeclareVariable)
        return true;
    return false;
  }


  @Override
  public boolean isStatement()
  {
    return true;
  }
}
