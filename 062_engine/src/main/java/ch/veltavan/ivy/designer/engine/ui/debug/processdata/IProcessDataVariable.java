package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import org.eclipse.debug.core.DebugException;

/**
 * A named entry in the process data debug tree that holds an IProcessDataValue and mirrors the JDI
 * variable API. It also supports editing: verifyValue checks an expression against the variable
 * type, and setValue applies the result, or a given object, through an IExecutionContext. Callers
 * should check supportsValueModification before offering an edit. isComposite marks entries whose
 * value is built from further variables.
 */
@SuppressWarnings("restriction")
public interface IProcessDataVariable {
  /**
   * Return the value (instead of {@link com.sun.jdi.Value} of JDI)
   * @return value
   */
  public IProcessDataValue getValue();

  /**
   * Return the name (instead of {@link com.sun.jdi.event.LocatableEvent} instance of JDI)
   * @return name
   */
  public String getName();

  /**
   * Return the reference type name (instead of {@link com.sun.jdi.ReferenceType} of JDI)
   * @return reference type name
   */
  public String getReferenceTypeName();

  /**
   * Is the value of the variable virtual by now or not
   * @return virtual variable
   */
  public boolean hasValueChanged();

  /**
   * Set the value of the variable
   * @param executionContext the context in which the new value should be applied
   * @param scriptEngine the scriptEngine used for expression calculation
   * @param _expression the expression to calculate the new value
   * @throws DebugException
   */
  public void setValue(IExecutionContext executionContext, IIvyScriptEngine scriptEngine, String _expression) throws DebugException;

  /**
   * Set the value of the variable
   * @param executionContext the context in which the new value should be applied
   * @param _processData the new variable value
   * @throws DebugException
   */
  public void setValue(IExecutionContext executionContext, Object _processData) throws DebugException;

  /**
   * Returns whether the variable value can be modified
   * @return variable value can be modified
   */
  public boolean supportsValueModification();

  /**
   * Verifies that entered value is compatible with variable type
   * @param scriptEngine the scriptEngine used for expression calculation
   * @param _expression the expression to calculate the value
   * @return true if entered value is compatible with variable type
   */
  public boolean verifyValue(IIvyScriptEngine scriptEngine, String _expression);

  /**
   * Return the processData
   * @return processData
   */
  public Object getProcessData();
  
  /**
   * Is this IProcessDataVariable composite
   * @return is the IProcessDataVariable composite
   */
  public boolean isComposite();

  /**
   * Return the project the IProcessDataValue belongs to
   * @return project
   */
  IIvyProject getProject();
}
