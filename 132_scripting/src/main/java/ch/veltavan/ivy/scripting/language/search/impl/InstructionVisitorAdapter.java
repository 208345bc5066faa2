/*
 * Walks a whole instruction tree depth first, does nothing at each node and returns null
 * throughout. Each composite visit passes this same visitor to its children in field order, so a
 * subclass can override only the node kinds it needs and still reach nodes nested anywhere. An
 * overriding method must visit the children itself or call the super method, or nothing below that
 * node is seen. A runtime exception from any child stops the walk and propagates to the caller of
 * visit.
 */
package ch.veltavan.ivy.scripting.language.search.impl;

import java.util.Iterator;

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

public class InstructionVisitorAdapter implements InstructionVisitor<Void> {

   @Override
   public Void visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException {
      // Children are visited in array order. An empty block visits nothing.
      Instruction[] elements = instruction.elements;
      int length = elements.length;

      for (int i = 0; i < length; ++i) {
         Instruction instr = elements[i];
         instr.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException {
      // The condition is visited before both branches, and ifFalse only when it is not null.
      instruction.condition.acceptInstructionVisitor(this);
      instruction.ifTrue.acceptInstructionVisitor(this);
      if (instruction.ifFalse != null) {
         instruction.ifFalse.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException {
      // Both operands are always visited, first before second.
      instruction.first.acceptInstructionVisitor(this);
      instruction.second.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionConstant(InstructionConstant instruction) {
      return null;
   }

   @Override
   public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException {
      // A declaration without an initializer has nothing to descend into. Only the initializer
      // expression is visited.
      if (instruction.initValue != null) {
         instruction.initValue.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException {
      // The collection expression is visited before the loop body.
      instruction.collection.acceptInstructionVisitor(this);
      instruction.block.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionGetField(InstructionGetField instruction) throws IvyScriptRuntimeException {
      // Only the target expression is visited.
      instruction.target.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionGetVariable(InstructionGetVariable instruction) {
      return null;
   }

   @Override
   public Void visitInstructionIncrementField(InstructionIncrementField instruction) throws IvyScriptRuntimeException {
      // Like a field read, only the target is visited.
      instruction.target.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionIncrementVariable(InstructionIncrementVariable instruction) {
      return null;
   }

   @Override
   public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) throws IvyScriptRuntimeException {
      // Only the argument elements are visited, in array order.
      Instruction[] elements = instruction.elements;
      int length = elements.length;

      for (int i = 0; i < length; ++i) {
         Instruction instr = elements[i];
         instr.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionInvokeFunction(InstructionInvokeFunction instruction) throws IvyScriptRuntimeException {
      // Only the argument elements are visited, in array order.
      Instruction[] elements = instruction.elements;
      int length = elements.length;

      for (int i = 0; i < length; ++i) {
         Instruction instr = elements[i];
         instr.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException {
      // The receiver is visited before the argument elements, so a call like a.b(c) is walked left
      // to right.
      instruction.receiver.acceptInstructionVisitor(this);
      Instruction[] elements = instruction.elements;
      int length = elements.length;

      for (int i = 0; i < length; ++i) {
         Instruction instr = elements[i];
         instr.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException {
      // List elements are visited in index order.
      Instruction[] elements = instruction.elements;
      int length = elements.length;

      for (int i = 0; i < length; ++i) {
         Instruction instr = elements[i];
         instr.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException {
      // The order is init, condition, inkr and then block. This follows the node's fields, not
      // execution order, in which the body runs before inkr. Each of the first three parts is
      // skipped when null, while block is required.
      if (instruction.init != null) {
         instruction.init.acceptInstructionVisitor(this);
      }

      if (instruction.condition != null) {
         instruction.condition.acceptInstructionVisitor(this);
      }

      if (instruction.inkr != null) {
         instruction.inkr.acceptInstructionVisitor(this);
      }

      instruction.block.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionLoopControl(InstructionLoopControl instruction) {
      return null;
   }

   @Override
   public Void visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException {
      // The target is visited before the assigned value.
      instruction.target.acceptInstructionVisitor(this);
      instruction.value.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException {
      // Only the assigned value is visited.
      instruction.value.acceptInstructionVisitor(this);
      return null;
   }

   @Override
   public Void visitInstructionStaticAccess(InstructionStaticAccess instruction) {
      return null;
   }

   @Override
   public Void visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) throws IvyScriptRuntimeException {
      instruction.mainBlock.acceptInstructionVisitor(this);
      // catchBlocks is read through a raw Iterator, so each element must be a Pair of declaration
      // and block, or the cast fails with ClassCastException. For each pair, the caught-variable
      // declaration is visited first when present, then its block. All catches come after
      // mainBlock and before finallyBlock.
      Iterator iterator = instruction.catchBlocks.iterator();

      while(iterator.hasNext()) {
         Pair<InstructionDeclareVariable, InstructionBlock> instrPair = (Pair)iterator.next();
         if (instrPair.getLeft() != null) {
            ((InstructionDeclareVariable)instrPair.getLeft()).acceptInstructionVisitor(this);
         }

         ((InstructionBlock)instrPair.getRight()).acceptInstructionVisitor(this);
      }

      if (instruction.finallyBlock != null) {
         instruction.finallyBlock.acceptInstructionVisitor(this);
      }

      return null;
   }

   @Override
   public Void visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException {
      // Only the object operand is visited.
      instruction.object.acceptInstructionVisitor(this);
      return null;
   }

   /**
    * Entry point that starts the walk at any instruction. The instruction must be an Instruction
    * or the cast throws ClassCastException. The result is always null, since Void has no other
    * value.
    */
   public Void visit(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException {
      return ((Instruction)instruction).acceptInstructionVisitor(this);
   }
}
