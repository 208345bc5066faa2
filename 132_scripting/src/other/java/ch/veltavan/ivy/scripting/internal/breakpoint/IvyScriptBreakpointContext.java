/*
 * Carries the interpreter state handed to each break strategy when it checks whether to suspend
 * before an instruction.
 */
package ch.veltavan.ivy.scripting.internal.breakpoint;

import ch.veltavan.ivy.scripting.internal.language.Instruction;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.util.collections.ArrayStack;

public class IvyScriptBreakpointContext
{ 
  /**
   * Package-private fields read directly by the strategies and the manager; the constructor stores
   * the references as passed, so strategies see the same stack objects the caller supplied.
   */
  final IIvyScriptInstruction nextInstruction;
  final IIvyScriptContext currentContext;
  final ArrayStack<Object> valueStack;
  final ArrayStack<Instruction> instructionStack;
  final IIvyScriptClassRepository classRepository;
  
  public IvyScriptBreakpointContext(IIvyScriptInstruction nextInstruction, IIvyScriptContext currentContext, ArrayStack<Object> valueStack, ArrayStack<Instruction> instructionStack, IIvyScriptClassRepository classRepository)
  { 
    this.nextInstruction = nextInstruction;
    this.currentContext = currentContext;
    this.valueStack = valueStack;
    this.instructionStack = instructionStack;
    this.classRepository = classRepository;
  }
}
