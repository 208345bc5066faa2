/*
 * Describes a for-each loop as a variable name, the collection expression to iterate, and the body
 * block. An optional type name is also stored. The visitor drives execution through
 * visitInstructionForEach.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Executes a "for(var in collection)" statement. The {@link #varTypeName} may be null!
 */
public class InstructionForEach extends Instruction 
{


  /**
   * Null whenever the short constructor was used, because that constructor passes null for it.
   */
  public final String varTypeName;
  public final InstructionBlock block;
  public final String varName;
  public final Instruction collection;


  InstructionForEach(String _varTypeName, String _varName,
          Instruction _collection, InstructionBlock _block, int start, int end)
  {
    super(start, end);
    // Can be null if not defined in this inline variable style
    varTypeName = _varTypeName;
    varName = _varName;
    collection = _collection;
    block = _block;
  }


  /**
   * Used when the loop variable has no declared type. It delegates with a null type name, so the
   * node differs only in varTypeName.
   */
  InstructionForEach(String _varName, Instruction _collection,
          InstructionBlock _block, int start, int end)
  {
    this(null, _varName, _collection, _block, start, end);
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionForEach(this);
  }


  @Override
  public boolean isStatement()
  {
    return true;
  }


  /**
   * Passes varTypeName to the repository unchanged, including when it is null. Callers should
   * check varTypeName first if they need a declared type.
   */
  public IIvyClass<?> getVarType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(varTypeName);
  }
  
}
