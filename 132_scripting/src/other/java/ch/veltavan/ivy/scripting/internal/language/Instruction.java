/*
 * Base of all script instructions. It keeps the start and end source positions given at
 * construction and exposes them through final getters. Each subclass implements
 * acceptInstructionVisitor to call its matching visit method. toString turns the instruction back
 * into source text by running a fresh InstrToCode over it.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

public abstract class Instruction implements IIvyScriptInstruction
{
    /**
     * Fixed at construction and never changed, since the getters are final and no setters exist.
     */
    private int start, end;

    /**
     * Package-private, so only classes in this package can subclass Instruction.
     */
    Instruction(int instrStart, int instrEnd)
    {
        this.start = instrStart;
        this.end = instrEnd;
    }

    @Override
    public final int getStartPosition()
    {
        return start;
    }

    @Override
    public final int getEndPosition()
    {
        return end;
    }

    @Override
    public String toString()
    {
        try
        {
            // A new visitor for each call, because InstrToCode accumulates its text and is never
            // reset.
            InstructionVisitor<?> visitor = new InstrToCode();
            acceptInstructionVisitor(visitor);
            // The value returned by acceptInstructionVisitor is ignored; the text comes from the
            // visitor's toString.
            return visitor.toString();
        }
        catch (IvyScriptException ex)
        {
            // Checked only when assertions are enabled; otherwise toString returns null for an
            // instruction whose rendering throws.
            assert false : "Unexpected exception " + ex.getMessage();
            return null;
        }
    }

    /**
     * Each subclass must call exactly its own visit method on the visitor and return that method's
     * result.
     */
    public abstract <R> R acceptInstructionVisitor(InstructionVisitor<R> visitor) throws IvyScriptRuntimeException;
}
