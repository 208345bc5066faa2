package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Implements the definition of a local variable.
 * The variable is created in the current scope.
 */
public class InstructionDeclareVariable extends Instruction
{


  /**
   * InstructionBlock sets needsOwnContext for any block that directly contains an instance of this
   * class.
   */
  public final String typeName;
  public final String varName;
  public final Instruction initValue;


  protected InstructionDeclareVariable(String _typeName, String _varName,
          Instruction _initValue, int start, int end)
  {
    super(start, end);
    typeName = _typeName;
    varName = _varName;
    // Init value may be null -> default value is assigned
    initValue = _initValue;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionDeclareVariable(this);
  }


  @Override
  public boolean isStatement()
  {
    return true;
  }


  /**
   * Resolves typeName through the given repository on every call; nothing is cached.
   */
  public IIvyClass<?> getType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(typeName);
  }
}
