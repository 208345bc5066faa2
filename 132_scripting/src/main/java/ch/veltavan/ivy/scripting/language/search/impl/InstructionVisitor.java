/*
 * Declares one visit method per instruction node kind, so code can act on a parsed script tree by
 * node type without instanceof checks. Nodes receive a visitor through acceptInstructionVisitor,
 * and the callers shown return its result as R. Every method may throw IvyScriptRuntimeException,
 * which ends the visit and reaches the caller. There are no default methods, so each
 * implementation must provide all 21.
 */
package ch.veltavan.ivy.scripting.language.search.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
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

public interface InstructionVisitor<R> {
   /**
    * List creation node. The adapter visits its elements array in index order.
    */
   R visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException;

   R visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException;

   /**
    * Conditional with a condition, an ifTrue branch and an optional ifFalse branch, which the
    * adapter skips when null.
    */
   R visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException;

   /**
    * Loop node whose init, condition and inkr parts the adapter treats as optional, while block is
    * always visited.
    */
   R visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException;

   /**
    * For-each node with a collection expression and a block.
    */
   R visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException;

   R visitInstructionLoopControl(InstructionLoopControl instruction) throws IvyScriptRuntimeException;

   R visitInstructionConstant(InstructionConstant instruction) throws IvyScriptRuntimeException;

   R visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction) throws IvyScriptRuntimeException;

   /**
    * Method call with a receiver instruction and argument elements.
    */
   R visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException;

   R visitInstructionInvokeFunction(InstructionInvokeFunction instruction) throws IvyScriptRuntimeException;

   R visitInstructionGetField(InstructionGetField instruction) throws IvyScriptRuntimeException;

   R visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException;

   R visitInstructionGetVariable(InstructionGetVariable instruction) throws IvyScriptRuntimeException;

   R visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException;

   /**
    * Declaration whose initValue may be absent.
    */
   R visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException;

   R visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException;

   R visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException;

   R visitInstructionIncrementVariable(InstructionIncrementVariable instruction) throws IvyScriptRuntimeException;

   R visitInstructionIncrementField(InstructionIncrementField instruction) throws IvyScriptRuntimeException;

   /**
    * Try node with a main block, a collection of catch pairs and an optional finally block.
    */
   R visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) throws IvyScriptRuntimeException;

   /**
    * Static access node. The adapter visits no child for it.
    */
   R visitInstructionStaticAccess(InstructionStaticAccess instruction) throws IvyScriptRuntimeException;
}
