/*
 * Collects the names of variables an instruction tree reads, sets, increments or declares with an
 * initial value. Each override records the name and then calls the adapter's method so the walk
 * still descends into child instructions. visit() starts a fresh set, and getUsedVariableNames()
 * reads it afterwards.
 */
package ch.veltavan.ivy.scripting.internal.language.search;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.InstructionDeclareVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionGetVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionIncrementVariable;
import ch.veltavan.ivy.scripting.internal.language.InstructionSetVariable;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

import java.util.HashSet;
import java.util.Set;

/**
 * This visitor finds all variables which are accessed (read, or written) somewhere in an expression.
 */
public class FindUsedVariablesVisitor extends InstructionVisitorAdapter
{

  /**
   * Null until the first visit() call. Each call then replaces it with a new set, so a set
   * returned earlier is not changed by later walks. Being a set, a name used many times appears
   * once.
   */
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
    // A declaration without an initial value, such as "String s;", is not recorded here; only one
    // with an initializer counts.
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
    // Reset before the walk so that names from an earlier call do not carry over.
    fUsedVariables = new HashSet<String>();
    try
    {
      // An IvyScriptRuntimeException raised during the walk is swallowed and null is returned. The
      // set keeps whatever names were added before the exception.
      return super.visit(instruction);
    }
    catch (IvyScriptRuntimeException ex)
    {
      return null;
    }
  }
  
  /**
   * Returns the live set from the last visit() call, or null if visit() was never called.
   */
  public Set<String> getUsedVariableNames()
  {
    return fUsedVariables;
  }
}
