/*
 * Represents a "new" expression as a class name plus argument nodes, which are held in the
 * inherited elements array. The class itself is resolved by name through a class repository. Each
 * of the four constructors interns the name.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * Implements the "new" command to invoke a constructor.
 */
public class InstructionInvokeConstructor extends InstructionArray
{


  /**
   * Interned, so equal names share one String instance. A null name throws in every constructor.
   */
  public final String className;


  /**
   * No arguments. The inherited constructor shares one empty array across all such nodes.
   */
  InstructionInvokeConstructor(String _className, int start, int end)
  {
    super(start, end);
    className = _className.intern();
  }


  /**
   * A single argument is wrapped in a new one-element array. A null argument trips the base class
   * assertion when assertions are enabled.
   */
  InstructionInvokeConstructor(String _className, Instruction _argument,
          int start, int end)
  {
    super(new Instruction[] { _argument }, start, end);
    className = _className.intern();
  }


  InstructionInvokeConstructor(String _className, Instruction[] _arguments,
          int start, int end)
  {
    super(_arguments, start, end);
    className = _className.intern();
  }


  InstructionInvokeConstructor(String _className, List<Instruction> _argList,
          int start, int end)
  {
    super(_argList, start, end);
    className = _className.intern();
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionInvokeConstructor(this);
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }


  /**
   * Resolves className through the repository each time it is called, and nothing is cached here.
   */
  public IIvyClass<?> getClassType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(className);
  }
}
