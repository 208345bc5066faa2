/*
 * Holds a constructor call in the syntax tree: the class name plus the argument instructions kept
 * by the array base class. It is passed to a visitor's constructor handler and resolved to a class
 * through a repository on demand. The four constructors differ only in how the arguments arrive:
 * none, one, an array or a list.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * IvyScript parser syntax tree element for constructor calls
 */
public class InstructionInvokeConstructor extends InstructionArray
{
  public final String className;

  InstructionInvokeConstructor(String _className, int start, int end)
  {
    super(start, end);
    // Interning lets equal class names share one String instance; a null name fails here with
    // NullPointerException.
    className = _className.intern();
  }

  InstructionInvokeConstructor(String _className, Instruction _argument, int start, int end)
  {
    super(new Instruction[] { _argument }, start, end);
    className = _className.intern();
  }

  InstructionInvokeConstructor(String _className, Instruction[] _arguments, int start, int end)
  {
    super(_arguments, start, end);
    className = _className.intern();
  }

  InstructionInvokeConstructor(String _className, List<Instruction> _argList, int start, int end)
  {
    super(_argList, start, end);
    className = _className.intern();
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionInvokeConstructor(this);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }

  /**
   * Looks the name up on every call, so the result follows whichever repository is passed in.
   */
  public IIvyClass<?> getClassType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(className);
  }
}
