/*
 * Carries a runtime exception to be raised at its place in the control sequence. It has no source
 * instruction, so it passes null to the superclass, and a visitor handles it through
 * visitControlInstructionThrow.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionThrow extends ControlInstruction
{
    IvyScriptRuntimeException exception;

    public ControlInstructionThrow(IvyScriptRuntimeException ex)
    {
        super(null);
        this.exception = ex;
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
    {
        visitor.visitControlInstructionThrow(this);
    }

    @Override
    protected String toStringInternal()
    {
        // Shows the simple class name of the wrapped exception's cause, for example
        // throw(NullPointerException), so the exception is expected to carry a cause.
        return new StringBuilder("throw(").append(exception.getCause().getClass().getSimpleName()).append(")")
                .toString();
    }
}
