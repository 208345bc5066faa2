package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.objects.Date;
import ch.veltavan.ivy.scripting.objects.DateTime;
import ch.veltavan.ivy.scripting.objects.Duration;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

/**
 * A named entry of the process data debug tree. Its value is created from the data on first use,
 * with the value type that fits the data. Only a variable that has a parent value can be modified:
 * the new data is written into the parent.
 */
@SuppressWarnings("restriction")
public class ProcessDataVariable implements IProcessDataVariable {

  private final IIvyProject project;
  private final ProcessDataValue parentValue;
  private final String name;
  private final String type;
  private Object processData;
  private ProcessDataValue value;
  private boolean valueChanged;

  /**
   * @param parentValue the value this variable is a child of; null for a top-level variable
   */
  public ProcessDataVariable(IIvyProject project, ProcessDataValue parentValue, String name, String type,
          Object processData) {
    this.project = project;
    this.parentValue = parentValue;
    this.name = name;
    this.type = type;
    this.processData = processData;
  }

  @Override
  public synchronized IProcessDataValue getValue() {
    if (value == null) {
      value = createValue(processData);
    }
    return value;
  }

  private ProcessDataValue createValue(Object data) {
    if (data instanceof Boolean) {
      return new ProcessDataBooleanValue(this, data);
    }
    if (data instanceof Number) {
      return new ProcessDataNumberValue(this, data);
    }
    if (data instanceof DateTime) {
      return new ProcessDataDateTimeValue(this, data);
    }
    if (data instanceof Date) {
      return new ProcessDataDateValue(this, data);
    }
    if (data instanceof Duration) {
      return new ProcessDataDurationValue(this, data);
    }
    if (data instanceof BpmError error) {
      return new ProcessDataBpmErrorValue(this, error);
    }
    if (data instanceof CompositeObject) {
      return new ProcessDataIvyObjectValue(this, data);
    }
    if (data instanceof Record) {
      return new ProcessDataRecordValue(this, data);
    }
    if (data instanceof Recordset) {
      return new ProcessDataRecordsetValue(this, data);
    }
    if (data instanceof List) {
      return new ProcessDataListValue(this, data);
    }
    if (data instanceof Collection<?> collection) {
      return new ProcessDataCollectionValue(this, collection);
    }
    return new ProcessDataOtherValue(this, data);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getReferenceTypeName() {
    return type;
  }

  /**
   * True once the variable was given a new value in the debugger.
   */
  @Override
  public boolean hasValueChanged() {
    return valueChanged;
  }

  @Override
  public void setValue(IExecutionContext executionContext, IIvyScriptEngine scriptEngine, String _expression)
          throws DebugException {
    Object newData = ((ProcessDataValue) getValue()).createNewInstance(scriptEngine, _expression);
    setValue(executionContext, newData);
  }

  /**
   * @param _processData the new data, or a value whose data is taken
   */
  @Override
  public void setValue(IExecutionContext executionContext, Object _processData) throws DebugException {
    if (parentValue == null) {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012, "Variable " + name + " cannot be modified", null));
    }
    Object newData = _processData instanceof IProcessDataValue newValue ? newValue.getProcessData() : _processData;
    parentValue.setChildVariableValue(executionContext, name, newData);
    synchronized (this) {
      processData = newData;
      value = null;
      valueChanged = true;
    }
  }

  @Override
  public boolean supportsValueModification() {
    return parentValue != null && ((ProcessDataValue) getValue()).supportsValueModification();
  }

  @Override
  public boolean verifyValue(IIvyScriptEngine scriptEngine, String _expression) {
    return ((ProcessDataValue) getValue()).verifyValue(scriptEngine, _expression);
  }

  @Override
  public synchronized Object getProcessData() {
    return processData;
  }

  @Override
  public boolean isComposite() {
    return getValue().hasVariables();
  }

  @Override
  public IIvyProject getProject() {
    return project;
  }

  /**
   * The class repository of the project's script engine, which knows the project's data classes.
   */
  IIvyScriptClassRepository getClassRepository() {
    return IProjectDataClassManager.of(project.project()).getIvyScriptEngine().getClassRepository();
  }
}
