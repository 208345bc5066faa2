/*
 * Visitor contract for the control instructions. Each ControlInstruction subclass calls one of
 * these methods from acceptControlInstructionVisitor. The get, set and loop classes choose between
 * two methods by a flag. The interface extends InstructionVisitor, so one implementation handles
 * both the plain and the control instruction kinds.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * R comes from InstructionVisitor; every method declared here returns void.
 */
interface ControlInstructionVisitor<R> extends InstructionVisitor<R>
{

  /**
   * Receives either the ADD or the REMOVE instance.
   */
  void visitControlInstructionContext(ControlInstructionContext context);

  /**
   * Get and set are each split into a variable form and a field form; ControlInstructionGet and
   * ControlInstructionSet pick one by their isField flag.
   */
  void visitControlInstructionSetVariable(ControlInstructionSet set) throws IvyScriptRuntimeException;

  void visitControlInstructionSetField(ControlInstructionSet set) throws IvyScriptRuntimeException;

  void visitControlInstructionInvoke(ControlInstructionInvoke invoke) throws IvyScriptRuntimeException;

  void visitControlInstructionGetVariable(ControlInstructionGet get) throws IvyScriptRuntimeException;

  void visitControlInstructionGetField(ControlInstructionGet get) throws IvyScriptRuntimeException;

  void visitControlInstructionClear(ControlInstructionClear clear);

  void visitControlInstructionSelect(ControlInstructionSelect select);

  void visitControlInstructionMakeList(ControlInstructionMakeList makeList) throws IvyScriptRuntimeException;

  void visitControlInstructionConditional(ControlInstructionConditional conditional);

  void visitControlInstructionLoop(ControlInstructionLoop loop);

  /**
   * Uses the same ControlInstructionLoop class as visitControlInstructionLoop, but only the
   * for-each form declares IvyScriptRuntimeException.
   */
  void visitControlInstructionForEach(ControlInstructionLoop forEach) throws IvyScriptRuntimeException;

  void visitControlInstructionCloneTop(ControlInstructionCloneTop cloneTop);

  void visitControlInstructionType(ControlInstructionType type) throws IvyScriptRuntimeException;

  void visitControlInstructionCatch(ControlInstructionCatch catchInstruction) throws IvyScriptRuntimeException;

  /**
   * Receives the instruction that holds the exception in its exception field.
   */
  void visitControlInstructionThrow(ControlInstructionThrow throwInstruction) throws IvyScriptRuntimeException;

  void visitControlInstructionFinally(ControlInstructionFinally finallyInstruction);
}
