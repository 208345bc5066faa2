/*
 * Declares one callback per kind of IvyScript instruction, each returning a result of type R and
 * allowed to throw IvyScriptRuntimeException. The type is package-private, so only types in this
 * package can implement or name it. Adding a method forces every implementer to handle the new
 * instruction kind.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

interface InstructionVisitor<R>
{

  R visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException;

  R visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException;

  R visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException;

  R visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException;

  R visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException;

  R visitInstructionLoopControl(InstructionLoopControl instruction) throws IvyScriptRuntimeException;

  R visitInstructionConstant(InstructionConstant instruction) throws IvyScriptRuntimeException;

  R visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
          throws IvyScriptRuntimeException;

  /**
   * The method-invocation instruction carries a receiver, a method name and argument elements. The
   * finder in this package visits these again to resolve the called method.
   */
  R visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException;

  R visitInstructionInvokeFunction(InstructionInvokeFunction instruction) throws IvyScriptRuntimeException;

  R visitInstructionGetField(InstructionGetField instruction) throws IvyScriptRuntimeException;

  R visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException;

  R visitInstructionGetVariable(InstructionGetVariable instruction) throws IvyScriptRuntimeException;

  R visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException;

  R visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException;

  R visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException;

  R visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException;

  /**
   * Increments of variables and of fields have separate callbacks, apart from the set callbacks. A
   * visitor that tracks writes must therefore handle each of them.
   */
  R visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
          throws IvyScriptRuntimeException;

  R visitInstructionIncrementField(InstructionIncrementField instruction) throws IvyScriptRuntimeException;

  R visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction) throws IvyScriptRuntimeException;

  /**
   * A type-computing implementer returns a StaticIvyType for this instruction, since the finder in
   * this package casts the checker's result to one.
   */
  R visitInstructionStaticAccess(InstructionStaticAccess instruction) throws IvyScriptRuntimeException;

}
