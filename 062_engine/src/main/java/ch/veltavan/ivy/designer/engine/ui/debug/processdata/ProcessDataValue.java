package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

/**
 * Base of the values in the process data debug tree. By default a value shows its toString text,
 * has no child variables and cannot be modified; the subclasses add children and editing for the
 * types they know.
 */
@SuppressWarnings("restriction")
public abstract class ProcessDataValue implements IProcessDataValue {

  protected final ProcessDataVariable variable;
  protected final Object processData;

  protected ProcessDataValue(ProcessDataVariable _variable, Object _processData) {
    this.variable = _variable;
    this.processData = _processData;
  }

  @Override
  public String getReferenceTypeName() {
    return variable.getReferenceTypeName();
  }

  @Override
  public String getValueString() throws DebugException {
    if (processData == null) {
      return "null";
    }
    return processData.toString();
  }

  @Override
  public boolean isAllocated() {
    return processData != null;
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    return new IProcessDataVariable[0];
  }

  @Override
  public boolean hasVariables() {
    return false;
  }

  @Override
  public Object getProcessData() {
    return processData;
  }

  /**
   * The ivy type name of a child value; the null type for null.
   */
  protected String getType(Object value) {
    IIvyScriptClassRepository classRepository = variable.getClassRepository();
    if (value == null) {
      return classRepository.getNullClass().getName();
    }
    return classRepository.getIvyClassOf(value).getName();
  }

  /**
   * Computes a new value of this value's type from the expression that the user entered.
   * @throws DebugException if the expression gives no value of this type
   */
  protected Object createNewInstance(IIvyScriptEngine scriptEngine, String expression) throws DebugException {
    throw notModifiable();
  }

  protected boolean supportsValueModification() {
    return false;
  }

  protected boolean verifyValue(IIvyScriptEngine scriptEngine, String expression) {
    return false;
  }

  /**
   * Replaces the child variable of this name with the given data.
   * @throws DebugException if the children of this value cannot be modified
   */
  protected void setChildVariableValue(IExecutionContext executionContext, String name, Object _processData)
          throws DebugException {
    throw notModifiable();
  }

  private DebugException notModifiable() {
    return new DebugException(new Status(IStatus.ERROR,
            "ch.veltavan.ivy.designer.engine.ui", 5012,
            "Value of type " + getReferenceTypeName() + " cannot be modified", null));
  }
}
