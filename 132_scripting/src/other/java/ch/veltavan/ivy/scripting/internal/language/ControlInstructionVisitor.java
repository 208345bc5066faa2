/*
 * Declares one visit method per kind of control instruction. It extends InstructionVisitor, so a
 * single implementation can also visit source instructions. Some control classes use a pair of
 * methods: ControlInstructionSet goes to one of two setter methods, ControlInstructionLoop to one
 * of two loop methods, and ControlInstructionGet to a variable or a field method. All of these
 * methods return void, unlike the generic source-instruction methods, so an implementation keeps
 * its results in its own state.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

interface ControlInstructionVisitor<R> extends InstructionVisitor<R>
{
    void visitControlInstructionContext(ControlInstructionContext instruction);

    /**
     * Reached from ControlInstructionSet when its isField flag is false.
     */
    void visitControlInstructionSetVariable(ControlInstructionSet instruction) throws IvyScriptRuntimeException;

    /**
     * Reached from ControlInstructionSet when its isField flag is true.
     */
    void visitControlInstructionSetField(ControlInstructionSet instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionInvoke(ControlInstructionInvoke instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionGetVariable(ControlInstructionGet instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionGetField(ControlInstructionGet instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionClear(ControlInstructionClear instruction);

    /**
     * Unlike most methods here, it declares no checked exception, so an implementation cannot
     * throw IvyScriptRuntimeException from it.
     */
    void visitControlInstructionSelect(ControlInstructionSelect instruction);

    void visitControlInstructionMakeList(ControlInstructionMakeList instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionConditional(ControlInstructionConditional instruction);

    /**
     * Reached from ControlInstructionLoop built from an InstructionLoop; it declares no checked
     * exception.
     */
    void visitControlInstructionLoop(ControlInstructionLoop instruction);

    /**
     * Reached from ControlInstructionLoop built from an InstructionForEach; unlike the counted
     * form, it may throw IvyScriptRuntimeException.
     */
    void visitControlInstructionForEach(ControlInstructionLoop instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionCloneTop(ControlInstructionCloneTop instruction);

    void visitControlInstructionType(ControlInstructionType instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionCatch(ControlInstructionCatch instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionThrow(ControlInstructionThrow instruction) throws IvyScriptRuntimeException;

    void visitControlInstructionFinally(ControlInstructionFinally inst);
}
