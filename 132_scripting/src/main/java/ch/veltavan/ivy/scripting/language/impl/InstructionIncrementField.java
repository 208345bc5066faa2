package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for incrementing
 * the value of a field of a target object. It supports
 * a prefix and a postfix notation. 
 * 
 * The parser defines the semantic restrictions.
 * <pre>{@code
 * MethodCallConstruct: 
 *   target.fieldName++  //prefix = false, incr=1
 *   target.fieldName--  //incr = -1
 *   ++target.fieldName  //prefix = true
 *   --target.fieldName  //incr=-1, prefix = true
 * }</pre>
 */
public class InstructionIncrementField extends Instruction
{
  /**
   * Name of the field on the object produced by target.
   */
  public final String fieldName;
  public final Instruction target;
  /**
   * Step added to the field: 1 for the ++ notation, -1 for --.
   */
  public final int incr;
  /**
   * True for ++target.fieldName and --target.fieldName, false for the trailing-operator forms.
   */
  public final boolean prefix;

  InstructionIncrementField(
          Instruction _target, String _fieldName, int _incr, boolean _prefix,
          int start, int end)
  {
    super(start, end);
    target = _target;
    fieldName = _fieldName;
    incr = _incr;
    prefix = _prefix;
  }

  /**
   * Treated as an expression, not a statement, although it changes the field.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionIncrementField(this);
  }
}
