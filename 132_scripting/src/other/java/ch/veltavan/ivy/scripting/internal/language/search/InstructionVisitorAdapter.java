/*
 * Walks an instruction tree depth first and returns null from every method, so subclasses can
 * override only the kinds they care about. Children are visited in the order they appear in the
 * script. Leaf kinds (constants, variable reads and increments, loop control, static access) do
 * nothing. Optional children are null-checked before they are visited. visit() is the entry point
 * that starts the walk at a root instruction.
 */
package ch.veltavan.ivy.scripting.internal.language.search;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.Instruction;
import ch.veltavan.ivy.scripting.internal.language.InstructionBlock;
import ch.veltavan.ivy.scripting.internal.language.InstructionConditional;
import ch.veltavan.ivy.scripting.internal.language.InstructionConditionalOp;
import ch.veltavan.ivy.scripting.internal.language.InstructionConstant;
import ch.veltavan.ivy.scripting.internal.language.InstructionCreateList;
import ch.veltavan.ivy.scripting.internal.language.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionForEach;
import ch.veltavan.ivy.scripting.internal.language.InstructionGetField;
import ch.veltavan.ivy.scripting.internal.language.InstructionGetVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionIncrementField;
import ch.veltavan.ivy.scripting.internal.language.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.internal.language.InstructionLoop;
import ch.veltavan.ivy.scripting.internal.language.InstructionLoopControl;
import ch.veltavan.ivy.scripting.internal.language.InstructionSetField;
import ch.veltavan.ivy.scripting.internal.language.InstructionSetVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.internal.language.InstructionTryCatchFinally;
import ch.veltavan.ivy.scripting.internal.language.InstructionTypeOperation;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.util.Pair;

@SuppressWarnings("javadoc")
public class InstructionVisitorAdapter implements InstructionVisitor<Void>
{

  @Override
  public Void visitInstructionBlock(InstructionBlock instruction)
          throws IvyScriptRuntimeException
  {
    // Elements are visited in order; an empty block visits nothing.
    for (Instruction instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionConditional(
          InstructionConditional instruction) throws IvyScriptRuntimeException
  {
    // The condition comes first, then the true branch; ifFalse is null when the conditional has no
    // else branch.
    instruction.condition.acceptInstructionVisitor(this);
    instruction.ifTrue.acceptInstructionVisitor(this);
    if (instruction.ifFalse != null)
    {
      instruction.ifFalse.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionConditionalOp(InstructionConditionalOp instruction)
          throws IvyScriptRuntimeException
  {
    // Both operands are always visited, because the walk evaluates nothing and so cannot skip
    // either side.
    instruction.first.acceptInstructionVisitor(this);
    instruction.second.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionConstant(InstructionConstant instruction)
  {
    return null;
  }

  @Override
  public Void visitInstructionDeclareVariable(
          InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException
  {
    // initValue is null for a declaration with no initializer, so only a present value is walked.
    if (instruction.initValue != null)
    {
      instruction.initValue.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionForEach(InstructionForEach instruction)
          throws IvyScriptRuntimeException
  {
    // Only the collection and the body block are children here.
    instruction.collection.acceptInstructionVisitor(this);
    instruction.block.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionGetField(InstructionGetField instruction)
          throws IvyScriptRuntimeException
  {
    // Only the target expression is a child; the field name is plain data.
    instruction.target.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    // Leaf: a variable read has no child instructions.
    return null;
  }

  @Override
  public Void visitInstructionIncrementField(
          InstructionIncrementField instruction)
          throws IvyScriptRuntimeException
  {
    // Only the target expression is walked; the field itself has no child instruction.
    instruction.target.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionIncrementVariable(
          InstructionIncrementVariable instruction)
  {
    return null;
  }

  @Override
  public Void visitInstructionInvokeConstructor(
          InstructionInvokeConstructor instruction)
          throws IvyScriptRuntimeException
  {
    // Each constructor argument instruction is visited in order.
    for (Instruction instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
          throws IvyScriptRuntimeException
  {
    for (Instruction instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }
  
  @Override
  public Void visitInstructionInvokeMethod(
          InstructionInvokeMethod instruction) throws IvyScriptRuntimeException
  {
    // Receiver first, then the arguments, matching their order in the source.
    instruction.receiver.acceptInstructionVisitor(this);
    for (Instruction instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionList(InstructionCreateList instruction)
          throws IvyScriptRuntimeException
  {
    for (Instruction instr : instruction.elements)
    {
      instr.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionLoop(InstructionLoop instruction)
          throws IvyScriptRuntimeException
  {
    // For a loop such as "for (;;)" the init, condition and inkr parts can each be null; only the
    // block is always present. inkr is visited before the block, unlike the order in which a loop
    // runs.
    if (instruction.init != null)
    {
      instruction.init.acceptInstructionVisitor(this);
    }
    if (instruction.condition != null)
    {
      instruction.condition.acceptInstructionVisitor(this);
    }
    if (instruction.inkr != null)
    {
      instruction.inkr.acceptInstructionVisitor(this);
    }
    instruction.block.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionLoopControl(
          InstructionLoopControl instruction)
  {
    // Leaf: loop control carries no child instruction.
    return null;
  }

  @Override
  public Void visitInstructionSetField(InstructionSetField instruction)
          throws IvyScriptRuntimeException
  {
    // The target object is visited before the assigned value.
    instruction.target.acceptInstructionVisitor(this);
    instruction.value.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionSetVariable(
          InstructionSetVariable instruction) throws IvyScriptRuntimeException
  {
    // Only the value is walked; the variable name is left for subclasses to record.
    instruction.value.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public Void visitInstructionStaticAccess(InstructionStaticAccess instruction)
  {
    // Leaf: no child instruction is walked for a static access.
    return null;
  }

  @Override
  public Void visitInstructionTryCatchFinally(
          InstructionTryCatchFinally instruction)
          throws IvyScriptRuntimeException
  {
    instruction.mainBlock.acceptInstructionVisitor(this);
    // Each catch pair holds a declaration on the left, which may be null, and a block on the
    // right, which is visited without a null check.
    for (Pair<InstructionDeclareVariable, InstructionBlock> instrPair : instruction.catchBlocks)
    {
      if (instrPair.getLeft() != null)
      {
        instrPair.getLeft().acceptInstructionVisitor(this);
      }
      instrPair.getRight().acceptInstructionVisitor(this);
    }
    // finallyBlock is null when the try has no finally clause.
    if (instruction.finallyBlock != null)
    {
      instruction.finallyBlock.acceptInstructionVisitor(this);
    }
    return null;
  }

  @Override
  public Void visitInstructionTypeOperation(
          InstructionTypeOperation instruction)
          throws IvyScriptRuntimeException
  {
    // Only the operand object is walked; the type is not an instruction.
    instruction.object.acceptInstructionVisitor(this);
    return null;
  }

  public Void visit(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException
  {
    // The cast throws ClassCastException if the argument is not an Instruction. The instruction
    // then calls back the visit method for its own kind.
    return ((Instruction)instruction).acceptInstructionVisitor(this);
  }

}
