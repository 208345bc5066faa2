/*
 * Collects the names of variables a script reads, assigns, increments, or declares with an initial
 * value. It walks the instructions through the adapter's default traversal. visit() starts a fresh
 * set, and getUsedVariableNames() returns that set afterwards.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import java.util.HashSet;
import java.util.Set;

public class FindUsedVariablesVisitor extends InstructionVisitorAdapter
{
  private Set<String> fUsedVariables;

  @Override
  public Void visitInstructionGetVariable(InstructionGetVariable instruction)
  {
    fUsedVariables.add(instruction.variableName);
    return super.visitInstructionGetVariable(instruction);
  }

  @Override
  public Void visitInstructionDeclareVariable(InstructionDeclareVariable instruction) throws IvyScriptRuntimeException
  {
    // A declaration without initializer does not count as a use. "int i" adds nothing, while "int
    // i = 0" adds "i".
    if (instruction.initValue != null)
    {
      fUsedVariables.add(instruction.varName);
    }
    return super.visitInstructionDeclareVariable(instruction);
  }

  @Override
  public Void visitInstructionIncrementVariable(InstructionIncrementVariable instruction)
  {
    fUsedVariables.add(instruction.variableName);
    return super.visitInstructionIncrementVariable(instruction);
  }

  @Override
  public Void visitInstructionSetVariable(InstructionSetVariable instruction) throws IvyScriptRuntimeException
  {
    fUsedVariables.add(instruction.variableName);
    return super.visitInstructionSetVariable(instruction);
  }

  @Override
  public Void visit(IIvyScriptInstruction instruction)
  {
    // A new set per visit drops the names from any earlier script. Before the first visit the
    // getter returns null.
    fUsedVariables = new HashSet<String>();
    try
    {
      return super.visit(instruction);
    }
    catch(IvyScriptRuntimeException ex)
    {
      // A runtime exception ends the walk with null, but names gathered before it stay in the set.
      return null;
    }
  }

  public Set<String> getUsedVariableNames()
  {
    return fUsedVariables;
  }
}
