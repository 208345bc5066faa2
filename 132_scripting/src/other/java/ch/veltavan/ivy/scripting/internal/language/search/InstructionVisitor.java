/*
 * Declares one visit method per instruction kind so that code can walk an instruction tree without
 * type checks. The result type R is chosen by the implementation; the adapter in this package
 * fixes it to Void and walks children for side effects only. Each instruction picks its own method
 * when given the visitor through acceptInstructionVisitor(this), as the adapter's calls show.
 * Every method may throw IvyScriptRuntimeException, and implementations that recurse into child
 * instructions let it propagate to the caller of the first visit.
 */
package ch.veltavan.ivy.scripting.internal.language.search;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.InstructionBlock;
import ch.veltavan.ivy.scripting.internal.language.InstructionConditional;
import ch.veltavan.ivy.scripting.internal.language.InstructionConditionalOp;
import ch.veltavan.ivy.scripting.internal.language.InstructionConstant;
import ch.veltavan.ivy.scripting.internal.language.InstructionCreateList;
import ch.veltavan.ivy.scripting.internal.language.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionForEach;
import ch.veltavan.ivy.scripting.internal.language.InstructionGetField;
import ch.veltavan.ivy.scripting.internal.language.InstructionGetVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionIncrementField;
import ch.veltavan.ivy.scripting.internal.language.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeConstructor;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeFunction;
import ch.veltavan.ivy.scripting.internal.language.InstructionInvokeMethod;
import ch.veltavan.ivy.scripting.internal.language.InstructionLoop;
import ch.veltavan.ivy.scripting.internal.language.InstructionLoopControl;
import ch.veltavan.ivy.scripting.internal.language.InstructionSetField;
import ch.veltavan.ivy.scripting.internal.language.InstructionSetVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionStaticAccess;
import ch.veltavan.ivy.scripting.internal.language.InstructionTryCatchFinally;
import ch.veltavan.ivy.scripting.internal.language.InstructionTypeOperation;

@SuppressWarnings("javadoc")
public interface InstructionVisitor<R>
{

  /**
   * Called for a list-creation instruction; in the adapter each element instruction is a child.
   */
  public abstract R visitInstructionList(InstructionCreateList instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats the two operands, first and second, as children.
   */
  public abstract R visitInstructionConditionalOp(InstructionConditionalOp instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats the condition and the true branch as required, and the false branch as
   * optional.
   */
  public abstract R visitInstructionConditional(InstructionConditional instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats the init, condition and inkr parts as optional and the block as required.
   */
  public abstract R visitInstructionLoop(InstructionLoop instruction)
          throws IvyScriptRuntimeException;

  /**
   * In the adapter the collection is visited before the block.
   */
  public abstract R visitInstructionForEach(InstructionForEach instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats this as a leaf with no children.
   */
  public abstract R visitInstructionLoopControl(InstructionLoopControl instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats constants as leaves.
   */
  public abstract R visitInstructionConstant(InstructionConstant instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionInvokeConstructor(InstructionInvokeConstructor instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter visits the receiver before the argument instructions.
   */
  public abstract R visitInstructionInvokeMethod(InstructionInvokeMethod instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionInvokeFunction(InstructionInvokeFunction instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionGetField(InstructionGetField instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionSetField(InstructionSetField instruction)
          throws IvyScriptRuntimeException;

  /**
   * This is a leaf in the adapter; FindUsedVariablesVisitor records variable reads through this
   * method.
   */
  public abstract R visitInstructionGetVariable(InstructionGetVariable instruction)
          throws IvyScriptRuntimeException;

  /**
   * Called for an assignment to a variable; only the assigned value is a child instruction in the
   * adapter.
   */
  public abstract R visitInstructionSetVariable(InstructionSetVariable instruction)
          throws IvyScriptRuntimeException;

  /**
   * Called for a declaration whose initial value may be null.
   */
  public abstract R visitInstructionDeclareVariable(InstructionDeclareVariable instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionBlock(InstructionBlock instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionTypeOperation(InstructionTypeOperation instruction)
          throws IvyScriptRuntimeException;

  /**
   * This is a leaf in the adapter; the variable name is its only data of interest to the search
   * visitors.
   */
  public abstract R visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
          throws IvyScriptRuntimeException;

  public abstract R visitInstructionIncrementField(InstructionIncrementField instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter visits the main block, the catch pairs and an optional finally block.
   */
  public abstract R visitInstructionTryCatchFinally(InstructionTryCatchFinally instruction)
          throws IvyScriptRuntimeException;

  /**
   * The adapter treats this as a leaf with no children.
   */
  public abstract R visitInstructionStaticAccess(InstructionStaticAccess instruction)
          throws IvyScriptRuntimeException;

}
