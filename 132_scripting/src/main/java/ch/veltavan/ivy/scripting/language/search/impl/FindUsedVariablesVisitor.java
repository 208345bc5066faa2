/*
 * Walks one instruction tree and collects the names of variables it reads, increments, assigns, or
 * declares with an initial value. visit creates a new set and then hands the instruction to the
 * inherited traversal. The overridden hooks add a name and then delegate to super, so nested
 * instructions are still reached. If the traversal throws a runtime exception, the names gathered
 * up to that point are kept. Call visit before getUsedVariableNames, whose set is null until then.
 * A set returned earlier is not changed by a later visit.
 */
package ch.veltavan.ivy.scripting.language.search.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;
import ch.veltavan.ivy.scripting.language.impl.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionGetVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.language.impl.InstructionSetVariable;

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
    // A declaration without an initializer is not a use: "int x;" adds nothing, while "int x = 1;"
    // adds x.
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
    fUsedVariables = new HashSet<String>();

    try
    {
      return super.visit(instruction);
    }
    catch (IvyScriptRuntimeException ex)
    {
      // keep the variables collected so far
      return null;
    }
  }

  /**
   * @return the names of the variables used in the last visited instruction
   */
  public Set<String> getUsedVariableNames()
  {
    return fUsedVariables;
  }

}
