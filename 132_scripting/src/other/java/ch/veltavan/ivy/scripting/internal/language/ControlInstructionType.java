/*
 * Prepares a type check or cast for a visitor. It keeps the operation's operator and resolves the
 * named type through the class repository once, at construction. A visitor then reads both fields
 * in visitControlInstructionType and needs no repository lookup.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Type check and cast.
 *
 */
public class ControlInstructionType extends ControlInstruction
{
    /**
     * Tells the visitor which type operation to perform against the type below.
     */
    InstructionTypeOperation.Operator typeOperator;
    IIvyClass<?> type;

    public ControlInstructionType(InstructionTypeOperation typeOp, IIvyScriptClassRepository classRepository)
    {
        super(typeOp);
        // The type is resolved from its name before the operator is copied; both are fixed from
        // then on.
        this.type = typeOp.getType(classRepository);
        this.typeOperator = typeOp.operator;
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
    {
        visitor.visitControlInstructionType(this);
    }

    @Override
    protected String toStringInternal()
    {
        return getOriginalInstruction().toString();
    }

}
