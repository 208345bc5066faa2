/*
 * Turns an instruction tree back into readable script text by visiting each node and appending its
 * source form to one shared StringBuilder. Every visit method returns null; the caller reads the
 * text through toString after the root node has accepted the visitor. Child nodes are visited in
 * place, in the order the text must appear, so nesting in the tree becomes nesting in the output.
 * Block visits raise and lower the shared indent counter, and the pad helpers turn that counter
 * into leading spaces and line breaks.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.util.Pair;

import org.apache.commons.lang3.StringUtils;

/**
 * Visitor that converts script code to Ivy Script. Used by Instruction.toString(). It is not intended to create pretty script
 * code, it just writes out what instructions are executed.
 */
class InstrToCode implements InstructionVisitor<String>
{
  /**
   * Collects the whole output; nothing is ever removed, so one instance serves one conversion
   * only.
   */
  private final StringBuilder sb;
  /**
   * Nesting depth of the block being written. It starts at -1 because the outermost block
   * increments it on entry, so top-level statements sit at depth 0 with no leading spaces. Each
   * deeper level adds two spaces.
   */
  private int indent;
  /**
   * Cached run of spaces for the current indent, rebuilt by pad(...) only when the depth has
   * changed since it was last built.
   */
  private String pad;

  InstrToCode()
  {
    super();
    this.sb = new StringBuilder();
    indent = -1;
    pad = StringUtils.EMPTY;
  }

  @Override
  public String toString()
  {
    return sb.toString();
  }

  @Override
  public String visitInstructionBlock(InstructionBlock instruction) throws IvyScriptRuntimeException
  {
    // Only the first element is padded on the current line; every later one starts a new line
    // first. Each element is followed by ';'. For example, a top-level block of a = 1 and b = 2
    // yields "a = 1;\nb = 2;".
    boolean first = true;
    ++indent;
    for (Instruction instr : instruction.elements)
    {
      if (!first)
      {
        lnpad(StringUtils.EMPTY);
      }
      else
      {
        pad(StringUtils.EMPTY);
      }
      first = false;
      instr.acceptInstructionVisitor(this);
      sb.append(';');
    }
    --indent;
    return null;
  }

  @Override
  public String visitInstructionConditional(InstructionConditional instruction) throws IvyScriptRuntimeException
  {
    // Braces are written at the enclosing depth, and the nested block indents its own lines one
    // level deeper. For example, if x { y = 1 } at top level becomes "if x\n{\n  y = 1;\n}", and
    // the enclosing block then appends ';'.
    sb.append("if ");
    instruction.condition.acceptInstructionVisitor(this);
    lnpadln("{");
    instruction.ifTrue.acceptInstructionVisitor(this);
    lnpad("}");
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
    // Parentheses keep nested logical operations unambiguous. The enum is appended by its name, so
    // an AND of a and b prints as "(a AND b)".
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
    // Strings are written between double quotes exactly as stored. Other values go through
    // StringBuilder.append(Object), so a null value prints as "null".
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

  /*
   * @see ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor#visitInstructionStaticAccess(ch.veltavan.ivy
   * .scripting.language.impl.InstructionStaticAccess)
   */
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
    // A field read that must not auto-initialise gets a '#' before the field name, which restores
    // the marker the constructor stripped off.
    sb.append(instruction.autoInitialize ? "." : ".#");
    sb.append(instruction.fieldName);
    return null;
  }

  @Override
  public String visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    // The '#' marker is put back for variables that must not auto-initialise, so "#x" prints as
    // written.
    if (!instruction.autoInitialize)
    {
      sb.append('#');
    }
    sb.append(instruction.variableName);
    return null;
  }

  @Override
  public String visitInstructionIncrementField(InstructionIncrementField instruction) throws IvyScriptRuntimeException
  {
    // A positive incr prints as ++ and any other value, zero included, prints as --. The prefix
    // form has a leading space and the postfix form a trailing one.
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
    // Arguments are separated by ", " and none is written before the first, so a constructor with
    // no arguments prints as "new X()".
    boolean first = true;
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
    // Three shapes are chosen from the name and the argument count. A name starting like a Java
    // identifier, or any call with two or more arguments, prints as receiver.name(args). A
    // one-argument operator prints infix, e.g. "+" gives "(a + b)". A zero-argument operator
    // prints prefix, e.g. "-" gives "- a". The name must be non-empty, since charAt(0) throws on
    // "".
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
      // Prefix form for an operator name with no arguments.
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
    // Elements print comma-separated inside brackets; an empty list prints "[]".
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
    // Each missing part leaves its slot empty, so a loop with no init, condition or increment
    // prints "for (;;)".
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
    // The keyword carries its own ';', and the enclosing block then adds another one.
    sb.append(instruction.isBreak ? "break;" : "continue;");
    return null;
  }

  @Override
  public String visitInstructionSetField(InstructionSetField instruction) throws IvyScriptRuntimeException
  {
    // The assignment operator is written by its symbol, with one space on each side.
    instruction.target.acceptInstructionVisitor(this);
    sb.append('.');
    sb.append(instruction.fieldName);
    sb.append(' ');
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
    sb.append(instruction.operator.toSymbol());
    sb.append(' ');
    instruction.value.acceptInstructionVisitor(this);
    return null;
  }

  @Override
  public String visitInstructionTypeOperation(InstructionTypeOperation instruction)
          throws IvyScriptRuntimeException
  {
    // Written as "(object operator Type)", using the operator's toString and the raw type name.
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
    sb.append("try");
    lnpadln("{");
    instruction.mainBlock.acceptInstructionVisitor(this);
    lnpad("}");
    // Catch clauses are written in list order. A clause whose declaration is null prints a bare
    // "catch" with no parenthesised variable.
    for (Pair<InstructionDeclareVariable, InstructionBlock> p : instruction.catchBlocks)
    {
      lnpad("catch");
      InstructionDeclareVariable exceptDecl = p.getLeft();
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
   * Shorthands for pad(newLine, lineStart, lineFeed): an "ln" prefix writes a line break before
   * the padding, and an "ln" suffix writes one after the text.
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

  /**
   * Add padding
   * 
   * @param newLine
   * @param lineStart
   * @param lineFeed
   */
  private void pad(boolean newLine, String lineStart, boolean lineFeed)
  {
    // The cache is rebuilt whenever its length differs from indent * 2. StringUtils.leftPad with a
    // size of zero or less returns the input, so depth -1 or 0 yields no spaces.
    if (pad.length() < indent * 2 || pad.length() > indent * 2)
    {
      pad = StringUtils.leftPad(StringUtils.EMPTY, indent * 2);
    }
    if (newLine)
    {
      sb.append('\n');
    }
    sb.append(pad);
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
