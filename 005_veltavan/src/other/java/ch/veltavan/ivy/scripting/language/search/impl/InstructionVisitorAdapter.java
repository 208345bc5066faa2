/*
 * Walks an instruction tree depth first, visiting the child instructions of each node in source
 * order and returning null from every visit. Constants, variable reads, variable increments, loop
 * control and static access have no child visits and end the walk on their branch. A subclass can
 * override single visit methods to act on one instruction kind while inheriting the descent for
 * the rest; an override that does not call the parent method stops the walk below that node. visit
 * is the entry point for an instruction held by its interface type.
 */
package ch.veltavan.ivy.scripting.language.search.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionBlock;
import ch.veltavan.ivy.scripting.language.impl.InstructionConditional;
import ch.veltavan.ivy.scripting.language.impl.InstructionConditionalOp;
import ch.veltavan.ivy.scripting.language.impl.InstructionConstant;
import ch.veltavan.ivy.scripting.language.impl.InstructionCreateList;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionForEach;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionIncrementField;
import ch.veltavan.ivy.scripting.language.impl.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.language.impl.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.language.impl.InstructionLoop;
import ch.veltavan.ivy.scripting.language.impl.InstructionLoopControl;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetField;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.language.impl.InstructionTryCatchFinally;
import ch.veltavan.ivy.scripting.language.impl.InstructionTypeOperation;
import ch.veltavan.util.Pair;

public class InstructionVisitorAdapter implements InstructionVisitor<Void>
{
  @Override
  public Void visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException
  {
    // Visits the block's children in list order; an empty block visits nothing.
    for(var instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException
  {
    // The condition is visited before the branches; ifFalse may be null, and then only the true
    // branch follows.
    instruction.condition.acceptInstructionVisitor(this);
    instruction.ifTrue.acceptInstructionVisitor(this);
    if (instruction.ifFalse != null)
      instruction.ifFalse.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException
  {
    // Visits both operands, first before second.
    instruction.first.acceptInstructionVisitor(this);
    instruction.second.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionConstant(InstructionConstant instruction)
  {
    // Constants have no child instructions.
    return null;
  }

  @Override
  public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException
  {
    // A declaration without an initial value has a null initValue and visits nothing.
    if (instruction.initValue != null)
      instruction.initValue.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException
  {
    // The collection expression is visited before the body block.
    instruction.collection.acceptInstructionVisitor(this);
    instruction.block.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionGetField(InstructionGetField instruction) throws IvyScriptRuntimeException
  {
    // Only the target expression has child instructions here.
    instruction.target.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    // Variable reads are leaves.
    return null;
  }

  @Override
  public Void visitInstructionIncrementField(InstructionIncrementField instruction)
          throws IvyScriptRuntimeException
  {
    // Only the target expression is visited.
    instruction.target.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
  {
    // Variable increments are leaves.
    return null;
  }

  @Override
  public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
          throws IvyScriptRuntimeException
  {
    // Visits the constructor arguments in order.
    for(var instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
          throws IvyScriptRuntimeException
  {
    // Visits the function arguments in order.
    for(var instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException
  {
    // The receiver comes before the arguments, so a call with receiver r and arguments x and y is
    // visited as r, x, y.
    instruction.receiver.acceptInstructionVisitor(this);
    for(var instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException
  {
    // Visits the list's element expressions in order.
    for(var instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException
  {
    // Each of init, condition and inkr may be null and is skipped then; the order is init,
    // condition, inkr, with block always visited last.
    if (instruction.init != null)
      instruction.init.acceptInstructionVisitor(this);
    if (instruction.condition != null)
      instruction.condition.acceptInstructionVisitor(this);
    if (instruction.inkr != null)
      instruction.inkr.acceptInstructionVisitor(this);
    
    instruction.block.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionLoopControl(InstructionLoopControl instruction)
  {
    // Loop control instructions are leaves.
    return null;
  }

  @Override
  public Void visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException
  {
    // The target expression is visited before the assigned value.
    instruction.target.acceptInstructionVisitor(this);
    instruction.value.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException
  {
    // Only the assigned value is visited.
    instruction.value.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionStaticAccess(InstructionStaticAccess instruction)
  {
    // Static access is a leaf.
    return null;
  }

  @Override
  public Void visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
          throws IvyScriptRuntimeException
  {
    // Visits the main block, then each catch pair in order, then the finally block when present.
    instruction.mainBlock.acceptInstructionVisitor(this);
    for(Pair<InstructionDeclareVariable, InstructionBlock> instrPair : instruction.catchBlocks)
    {
      // A pair's declaration may be null and is skipped, but its block is always visited, so it
      // must not be null.
      if (instrPair.getLeft() != null)
        instrPair.getLeft().acceptInstructionVisitor(this);
      instrPair.getRight().acceptInstructionVisitor(this);
    }
    if (instruction.finallyBlock != null)
      instruction.finallyBlock.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionTypeOperation(InstructionTypeOperation instruction)
          throws IvyScriptRuntimeException
  {
    // Only the operand expression is visited.
    instruction.object.acceptInstructionVisitor(this);
    return null;
  }

  public Void visit(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException
  {
    // The cast throws ClassCastException for an IIvyScriptInstruction that is not an Instruction.
    Instruction instr = (Instruction)instruction;
    return instr.acceptInstructionVisitor(this);
  }
}
