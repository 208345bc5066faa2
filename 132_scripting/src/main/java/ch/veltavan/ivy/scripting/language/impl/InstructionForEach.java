/*
 * Loop over a collection that binds each item to a named variable and runs a block for it. The
 * variable type name is optional; when it is absent the text form writes only the variable name
 * before the colon.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * For each instruction.
 */
public class InstructionForEach extends Instruction
{
  /**
   * Null when the node was built by the shorter constructor.
   */
  public final String varTypeName;
  public final String varName;
  public final Instruction collection;
  public final InstructionBlock block;

  /**
   * Constructor.
   * 
   * @param _varTypeName
   * @param _varName
   * @param _collection
   * @param _block
   */
  InstructionForEach(String _varTypeName, String _varName, Instruction _collection, InstructionBlock _block, int start, int end)
  {
    super(start, end);
    this.varTypeName = _varTypeName;
    this.varName = _varName;
    this.collection = _collection;
    this.block = _block;
  }

  InstructionForEach(String _varName, Instruction _collection, InstructionBlock _block, int start, int end)
  {
    // Delegates with a null type name, which leaves the loop variable without a declared type.
    this(null, _varName, _collection, _block, start, end);
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionForEach(this);
  }

  @Override
  public boolean isStatement()
  {
    return true;
  }

  /**
   * Passes varTypeName to the repository as is, including null when no type was given.
   */
  public IIvyClass<?> getVarType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(varTypeName);
  }
}
