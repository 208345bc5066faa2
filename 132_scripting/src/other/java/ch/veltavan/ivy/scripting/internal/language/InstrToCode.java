/*
 * Renders an instruction tree back into script-like source text. It visits each node and appends
 * its text to one StringBuilder. Every visit method returns null, and the text is read afterwards
 * through toString. Blocks raise the indent by one level of two spaces, and the pad helpers write
 * an optional newline, the indent, a fragment and an optional newline. Output accumulates across
 * calls, so one instance renders one tree, which is how Instruction.toString uses it.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.util.Pair;

import org.apache.commons.lang3.StringUtils;

class InstrToCode implements InstructionVisitor<String>
{
    /**
     * Holds all text written so far; nothing clears it.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Starts at -1 so that the outermost block, which raises it on entry, writes its lines at
     * level 0 with no indent.
     */
    private int indent = -1;
    /**
     * Cached run of spaces, rebuilt in pad whenever its length differs from indent * 2.
     */
    private String pad = "";

    @Override
    public String toString()
    {
        return sb.toString();
    }

    @Override
    public String visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException
    {
        // Puts each element on its own line at the current indent and ends it with ';'. For
        // example, a block of a = 1 and b = 2 at level 1 gives "  a = 1;\n  b = 2;".
        boolean first = true;
        // Raised before the elements and lowered after them, so the caller writes the closing
        // brace at the outer level.
        indent++;
        for (Instruction instr : instruction.elements)
        {
            if (!first)
            {
                lnpad("");
            }
            else
            {
                // The first element gets only padding, because the caller's lnpadln("{") has
                // already ended the line.
                pad("");
            }
            first = false;
            instr.acceptInstructionVisitor(this);
            sb.append(';');
        }
        indent--;
        return null;
    }

    @Override
    public String visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException
    {
        // Produces "if cond", then "{" and "}" each on their own line around the true branch, with
        // the block's contents indented one level deeper.
        sb.append("if ");
        instruction.condition.acceptInstructionVisitor(this);
        lnpadln("{");
        instruction.ifTrue.acceptInstructionVisitor(this);
        lnpad("}");
        // The else part with its own braces is written only when a false branch exists.
        if (instruction.ifFalse != null)
        {
            lnpad("else");
            lnpadln("{");
            instruction.ifFalse.acceptInstructionVisitor(this);
            lnpad("}");
        }
        return null;
    }

    @Override
    public String visitInstructionConditionalOp(InstructionConditionalOp instruction) throws IvyScriptRuntimeException
    {
        // Wraps the operation in parentheses with spaces around the operator, for example (a &&
        // b), so nesting stays unambiguous.
        sb.append('(');
        instruction.first.acceptInstructionVisitor(this);
        sb.append(' ');
        sb.append(instruction.operator);
        sb.append(' ');
        instruction.second.acceptInstructionVisitor(this);
        sb.append(')');
        return null;
    }

    @Override
    public String visitInstructionConstant(InstructionConstant instruction)
    {
        // Strings are written inside double quotes; any other value goes through
        // StringBuilder.append(Object), so a null constant shows as null.
        if (instruction.value instanceof String)
        {
            sb.append('"');
            sb.append((String) instruction.value);
            sb.append('"');
        }
        else
        {
            sb.append(instruction.value);
        }
        return null;
    }

    @Override
    public String visitInstructionStaticAccess(InstructionStaticAccess instruction)
    {
        sb.append(instruction.className);
        return null;
    }

    @Override
    public String visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
            throws IvyScriptRuntimeException
    {
        // Produces "Type name", followed by " = init" only when an initial value exists.
        sb.append(instruction.typeName);
        sb.append(' ');
        sb.append(instruction.varName);
        if (instruction.initValue != null)
        {
            sb.append(" = ");
            instruction.initValue.acceptInstructionVisitor(this);
        }
        return null;
    }

    @Override
    public String visitInstructionForEach(InstructionForEach instruction) throws IvyScriptRuntimeException
    {
        // Produces for(Type var : collection) with the type left out when none is given, then the
        // body in braces on its own lines.
        sb.append("for(");
        if (instruction.varTypeName != null)
        {
            sb.append(instruction.varTypeName);
            sb.append(' ');
        }
        sb.append(instruction.varName);
        sb.append(" : ");
        instruction.collection.acceptInstructionVisitor(this);
        sb.append(')');
        lnpadln("{");
        instruction.block.acceptInstructionVisitor(this);
        lnpad("}");
        return null;
    }

    @Override
    public String visitInstructionGetField(InstructionGetField instruction) throws IvyScriptRuntimeException
    {
        instruction.target.acceptInstructionVisitor(this);
        // Field reads with autoInitialize off are marked ".#", for example p.#name, while ordinary
        // reads use a plain dot.
        sb.append(instruction.autoInitialize ? "." : ".#");
        sb.append(instruction.fieldName);
        return null;
    }

    @Override
    public String visitInstructionGetVariable(InstructionGetVariable instruction)
    {
        // Variable reads with autoInitialize off get a leading '#', matching the field form.
        if (!instruction.autoInitialize)
        {
            sb.append('#');
        }
        sb.append(instruction.variableName);
        return null;
    }

    @Override
    public String visitInstructionIncrementField(InstructionIncrementField instruction)
            throws IvyScriptRuntimeException
    {
        // Only steps of +1 or -1 are expected; the sign picks ++ or --. The prefix form has a
        // leading space, as in " ++p.count", and the postfix form a trailing one, as in "p.count++
        // ".
        assert instruction.incr == 1 || instruction.incr == -1 : "Unexpected increment: " + instruction.incr;
        if (instruction.prefix)
        {
            sb.append(instruction.incr > 0 ? " ++" : " --");
            instruction.target.acceptInstructionVisitor(this);
            sb.append('.');
            sb.append(instruction.fieldName);
        }
        else
        {
            instruction.target.acceptInstructionVisitor(this);
            sb.append('.');
            sb.append(instruction.fieldName);
            sb.append(instruction.incr > 0 ? "++ " : "-- ");
        }
        return null;
    }

    @Override
    public String visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
    {
        // Same rules as the field form, without a target, so it gives " ++i" or "i-- ".
        assert instruction.incr == 1 || instruction.incr == -1 : "Unexpected increment: " + instruction.incr;
        if (instruction.prefix)
        {
            sb.append(instruction.incr > 0 ? " ++" : " --");
            sb.append(instruction.variableName);
        }
        else
        {
            sb.append(instruction.variableName);
            sb.append(instruction.incr > 0 ? "++ " : "-- ");
        }
        return null;
    }

    @Override
    public String visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
            throws IvyScriptRuntimeException
    {
        boolean first = true;
        // Arguments are separated by ", ", with the first flag keeping a comma off the front, so
        // two arguments give new Type(a, b).
        sb.append("new ");
        sb.append(instruction.className);
        sb.append('(');
        for (Instruction instr : instruction.elements)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append(", ");
            }
            instr.acceptInstructionVisitor(this);
        }
        sb.append(')');
        return null;
    }

    @Override
    public String visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
            throws IvyScriptRuntimeException
    {
        boolean first = true;
        // Same comma handling as the constructor form, for example f(a, b).
        sb.append(instruction.functionName);
        sb.append('(');
        for (Instruction instr : instruction.elements)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append(", ");
            }
            instr.acceptInstructionVisitor(this);
        }
        sb.append(')');
        return null;
    }

    @Override
    public String visitInstructionInvokeMethod(InstructionInvokeMethod instruction) throws IvyScriptRuntimeException
    {
        // Picks one of three shapes. A name starting with a Java identifier character, or two or
        // more arguments, gives an ordinary call recv.name(args), including recv.size() with no
        // arguments. One argument with an operator name gives the infix form (a + b). No arguments
        // with an operator name gives the prefix form, for example "- x". charAt(0) needs a
        // non-empty name.
        if (Character.isJavaIdentifierStart(instruction.methodName.charAt(0)) || instruction.elements.length >= 2)
        {
            boolean first = true;
            instruction.receiver.acceptInstructionVisitor(this);
            sb.append('.');
            sb.append(instruction.methodName);
            sb.append('(');
            for (Instruction instr : instruction.elements)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    sb.append(", ");
                }
                instr.acceptInstructionVisitor(this);
            }
            sb.append(')');
        }
        else if (instruction.elements.length == 1)
        {
            sb.append('(');
            instruction.receiver.acceptInstructionVisitor(this);
            sb.append(' ');
            sb.append(instruction.methodName);
            sb.append(' ');
            instruction.elements[0].acceptInstructionVisitor(this);
            sb.append(')');
        }
        else
        {
            // unary
            sb.append(instruction.methodName);
            sb.append(' ');
            instruction.receiver.acceptInstructionVisitor(this);
        }
        return null;
    }

    @Override
    public String visitInstructionList(InstructionCreateList instruction) throws IvyScriptRuntimeException
    {
        boolean first = true;
        // Elements are separated by ", " inside brackets, so an empty list gives [].
        sb.append('[');
        for (Instruction instr : instruction.elements)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append(", ");
            }
            instr.acceptInstructionVisitor(this);
        }
        sb.append(']');
        return null;
    }

    @Override
    public String visitInstructionLoop(InstructionLoop instruction) throws IvyScriptRuntimeException
    {
        // Init, condition and increment are each optional; a missing part leaves an empty slot, so
        // a loop with none of them gives "for (;;)".
        sb.append("for (");
        if (instruction.init != null)
        {
            instruction.init.acceptInstructionVisitor(this);
        }
        sb.append(';');
        if (instruction.condition != null)
        {
            instruction.condition.acceptInstructionVisitor(this);
        }
        sb.append(';');
        if (instruction.inkr != null)
        {
            instruction.inkr.acceptInstructionVisitor(this);
        }
        sb.append(')');
        lnpadln("{");
        instruction.block.acceptInstructionVisitor(this);
        lnpad("}");
        return null;
    }

    @Override
    public String visitInstructionLoopControl(InstructionLoopControl instruction)
    {
        // The text already ends in ';', and a surrounding block appends another after it.
        sb.append(instruction.isBreak ? "break;" : "continue;");
        return null;
    }

    @Override
    public String visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException
    {
        instruction.target.acceptInstructionVisitor(this);
        sb.append('.');
        sb.append(instruction.fieldName);
        sb.append(' ');
        // The operator is written through its own toSymbol, so compound assignments keep their
        // symbol; the result reads target.field op value.
        sb.append(instruction.operator.toSymbol());
        sb.append(' ');
        instruction.value.acceptInstructionVisitor(this);
        return null;
    }

    @Override
    public String visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException
    {
        sb.append(instruction.variableName);
        sb.append(' ');
        // Same layout as the field form without the target: name op value.
        sb.append(instruction.operator.toSymbol());
        sb.append(' ');
        instruction.value.acceptInstructionVisitor(this);
        return null;
    }

    @Override
    public String visitInstructionTypeOperation(InstructionTypeOperation instruction) throws IvyScriptRuntimeException
    {
        // Produces (obj OP Type), using the operator's toString and the type name as written in
        // the source.
        sb.append('(');
        instruction.object.acceptInstructionVisitor(this);
        sb.append(' ');
        sb.append(instruction.operator.toString());
        sb.append(' ');
        sb.append(instruction.typeName);
        sb.append(')');
        return null;
    }

    @Override
    public String visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
            throws IvyScriptRuntimeException
    {
        // Writes try, each catch and an optional finally, every section with its own braces on
        // separate lines.
        sb.append("try");
        lnpadln("{");
        instruction.mainBlock.acceptInstructionVisitor(this);
        lnpad("}");

        for (Pair<InstructionDeclareVariable, InstructionBlock> p : instruction.catchBlocks)
        {
            lnpad("catch");
            InstructionDeclareVariable exceptDecl = p.getLeft();
            // A catch without a declaration is written as bare catch; otherwise the declaration is
            // written in parentheses through visitInstructionDeclareVariable, for example catch
            // (Exception e).
            if (exceptDecl != null)
            {
                sb.append(" (");
                exceptDecl.acceptInstructionVisitor(this);
                sb.append(')');
            }
            lnpadln("{");
            p.getRight().acceptInstructionVisitor(this);
            lnpad("}");
        }
        if (instruction.finallyBlock != null)
        {
            lnpad("finally");
            lnpadln("{");
            instruction.finallyBlock.acceptInstructionVisitor(this);
            lnpad("}");
        }

        return null;
    }

    /**
     * Name prefixes and suffixes tell the layout: "ln" before pad starts a new line first, and
     * "ln" after pad ends the line afterwards.
     */
    private void pad(String str)
    {
        pad(false, str, false);
    }

    private void padln(String str)
    {
        pad(false, str, true);
    }

    private void lnpad(String str)
    {
        pad(true, str, false);
    }

    private void lnpadln(String str)
    {
        pad(true, str, true);
    }

    private void pad(boolean newLine, String lineStart, boolean lineFeed)
    {
        // Rebuilds the cached padding only when the level changed. At indent -1, outside any
        // block, leftPad gets size -2 and gives an empty string.
        if (pad.length() < indent * 2 || pad.length() > indent * 2)
        {
            pad = StringUtils.leftPad("", indent * 2);
        }
        if (newLine)
        {
            sb.append('\n');
        }
        sb.append(pad);
        // A null fragment writes only the newlines and padding.
        if (lineStart != null)
        {
            sb.append(lineStart);
        }
        if (lineFeed)
        {
            sb.append('\n');
        }
    }
}
