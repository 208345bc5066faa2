/*
 * Walks an instruction tree depth first and computes nothing. Each visit method passes the visitor
 * on to the child instructions of its node. Leaf nodes such as constants, variable reads, variable
 * increments, static access and loop control just return null. The result type is Void, so every
 * method returns null, and a subclass that overrides a few visits still gets the full descent
 * through all the other node kinds. A walk starts at visit, which hands the visitor to the root
 * instruction. Any IvyScriptRuntimeException thrown by a child visit is not caught, so it stops
 * the walk and reaches the caller.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.util.Pair;

/**
 * This visitor implementation only walks through all child instructions and
 * does nothing else. It is used to be inherited from when only a few
 * instructions have to be visited.
 *
 */
public class InstructionVisitorAdapter implements InstructionVisitor<Void> {

	/**
	 * Children are visited in list order, so an empty block visits nothing and returns null at
	 * once.
	 */
	@Override
	public Void visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException {
		for(Instruction instr : ((InstructionBlock) instruction).elements) {
			instr.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException {
		// The condition is visited first, then the true branch. The false branch is optional and
		// is skipped when null, for example an if without an else.
		instruction.condition.acceptInstructionVisitor(this);
		instruction.ifTrue.acceptInstructionVisitor(this);
		if(instruction.ifFalse != null) {
			instruction.ifFalse.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException {
		// Both operands are visited here, first and then second, whatever value the condition
		// would produce.
		instruction.first.acceptInstructionVisitor(this);
		instruction.second.acceptInstructionVisitor(this);
		return null;
	}

	@Override
	public Void visitInstructionConstant(InstructionConstant instruction) {
		return null;
	}

	@Override
	public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
			throws IvyScriptRuntimeException {
		// A declaration without an initializer has a null initValue, so there is no child to
		// visit.
		if(instruction.initValue != null) {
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
		instruction.target.acceptInstructionVisitor(this);
		return null;
	}

	@Override
	public Void visitInstructionGetVariable(InstructionGetVariable instruction) {
		return null;
	}

	@Override
	public Void visitInstructionIncrementField(InstructionIncrementField instruction)
			throws IvyScriptRuntimeException {
		instruction.target.acceptInstructionVisitor(this);
		return null;
	}

	@Override
	public Void visitInstructionIncrementVariable(InstructionIncrementVariable instruction) {
		return null;
	}

	@Override
	public Void visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
			throws IvyScriptRuntimeException {
		// The elements of the call are visited from left to right.
		for(Instruction instr : ((InstructionInvokeConstructor) instruction).elements) {
			instr.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
			throws IvyScriptRuntimeException {
		for(Instruction instr : ((InstructionInvokeFunction) instruction).elements) {
			instr.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException {
		// The receiver is visited before the elements, so a subclass sees the target object before
		// anything passed to the call.
		instruction.receiver.acceptInstructionVisitor(this);
		for(Instruction instr : ((InstructionInvokeMethod) instruction).elements) {
			instr.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException {
		for(Instruction instr : ((InstructionCreateList) instruction).elements) {
			instr.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException {
		// Each of init, condition and inkr may be null, as in a loop header with parts left out,
		// so each one is checked. The block has no null check. The visit order is init, condition,
		// inkr, then block.
		if(instruction.init != null) {
			instruction.init.acceptInstructionVisitor(this);
		}
		if(instruction.condition != null) {
			instruction.condition.acceptInstructionVisitor(this);
		}
		if(instruction.inkr != null) {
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
		// The target object is visited before the value being assigned.
		instruction.target.acceptInstructionVisitor(this);
		instruction.value.acceptInstructionVisitor(this);
		return null;
	}

	@Override
	public Void visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException {
		// Only the assigned value is a child. The variable itself has nothing to descend into.
		instruction.value.acceptInstructionVisitor(this);
		return null;
	}

	@Override
	public Void visitInstructionStaticAccess(InstructionStaticAccess instruction) {
		return null;
	}

	@Override
	public Void visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
			throws IvyScriptRuntimeException {
		// The main block is visited first, then each catch pair in list order, then the finally
		// block if there is one.
		instruction.mainBlock.acceptInstructionVisitor(this);
		for(Pair<InstructionDeclareVariable, InstructionBlock> instrPair : instruction.catchBlocks) {
			// A catch entry may have a null declaration on the left. Its block on the right is
			// visited without a null check.
			if(instrPair.getLeft() != null) {
				instrPair.getLeft().acceptInstructionVisitor(this);
			}
			instrPair.getRight().acceptInstructionVisitor(this);
		}
		if(instruction.finallyBlock != null) {
			instruction.finallyBlock.acceptInstructionVisitor(this);
		}
		return null;
	}

	@Override
	public Void visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException {
		// Only the object operand is visited as a child.
		instruction.object.acceptInstructionVisitor(this);
		return null;
	}
	
	/**
	 * Entry point for callers that hold the public interface type. The argument must be an
	 * Instruction, or the cast throws ClassCastException. Returns null like every other visit.
	 */
	public Void visit(IIvyScriptInstruction instruction) throws IvyScriptRuntimeException {
		return ((Instruction) instruction).acceptInstructionVisitor(this);
	}

}
