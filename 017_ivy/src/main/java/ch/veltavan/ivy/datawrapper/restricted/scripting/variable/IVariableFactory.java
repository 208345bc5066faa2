package ch.veltavan.ivy.datawrapper.restricted.scripting.variable;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;

/**
 * Passed to IIvyScriptVariableProvider. The declare methods return a builder for the new variable.
 * The getters describe the context of the current evaluation: project, process element and data
 * class.
 */
public interface IVariableFactory
{
  /** Register a variable */
  IVariableBuilder declare(IvyScriptProcessVariables variable);
  
  /** Register a variable by name. 
      Use this method only to declare custom 'in.*' variables. */
  IVariableBuilder declare(String variable);

  /** The project which is evaluated */
  IIvyProject getProject();

  /** Tries to resolve a class by it's fully qualified name */
  IIvyClass<?> getIvyClassForName(String fullyQualifiedName);

  /** The process element this evaluation occurs on */
  ZObject getProcessElement();

  /** Current process element data class */
  IIvyClass<?> getProcessDataType();
}
