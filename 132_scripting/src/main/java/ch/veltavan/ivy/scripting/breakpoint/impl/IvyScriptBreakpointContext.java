/*
 * Bundles the interpreter state just before an instruction runs: the instruction, the scope, the
 * value and instruction stacks, and the class repository. Break strategies in this package read
 * the fields directly.
 */
package ch.veltavan.ivy.scripting.breakpoint.impl;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.util.collections.ArrayStack;
import ch.veltavan.ivy.scripting.language.impl.Instruction;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

public class IvyScriptBreakpointContext
{
  final IIvyScriptInstruction nextInstruction;
  final IIvyScriptContext currentContext;
  /**
   * Operand stack at the break point. The strategies read the target object from its top, and the
   * set-field strategy reads the new value from the entry just below it.
   */
  final ArrayStack<Object> valueStack;
  final ArrayStack<Instruction> instructionStack;
  final IIvyScriptClassRepository classRepository;
  
  public IvyScriptBreakpointContext(IIvyScriptInstruction instruction,
          IIvyScriptContext context,
          ArrayStack<Object> valueStack, 
          ArrayStack<Instruction> instructionStack,
          IIvyScriptClassRepository classRepository)
  {
    this.nextInstruction = instruction;
    this.currentContext = context;
    this.valueStack = valueStack;
    this.instructionStack = instructionStack;
    this.classRepository = classRepository;
  }
}
