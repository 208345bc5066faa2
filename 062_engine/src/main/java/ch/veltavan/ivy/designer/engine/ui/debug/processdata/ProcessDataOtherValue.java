/*
 * Fallback value for objects without a dedicated view, whose children are the visible non-static
 * fields of the object's IvyScript class, read through IIvyField. Field edits run inside the
 * supplied execution context. Failures in reading or writing fields are logged rather than passed
 * to the debug view.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("restriction")
public class ProcessDataOtherValue extends ProcessDataValue {

  private static final Logger LOGGER = Logger.getPackageLogger(ProcessDataOtherValue.class);

  ProcessDataOtherValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    try {
      if (processData != null) {
        IIvyClass<?> clazz = variable.getClassRepository().getIvyClassOf(processData);
        return getVisibleMemberVariables(clazz);
      }
    } catch (IvyScriptException ex) {
      LOGGER.error("Could not evaluate field value", ex);
    }
    return new ProcessDataVariable[0];
  }

  private ProcessDataVariable[] getVisibleMemberVariables(IIvyClass<?> clazz) throws IvyScriptException {
    List<IIvyField> visibleFields = clazz.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC);
    List<ProcessDataVariable> variables = new ArrayList<>();
    for (IIvyField field : visibleFields) {
      Object fieldData = field.get(processData);
      // Object arrays are wrapped with Arrays.asList, a fixed-size list view backed by the array,
      // so the child holds a List rather than an array.
      if (fieldData instanceof Object[]) {
        fieldData = Arrays.asList((Object[]) fieldData);
      }
      ProcessDataVariable classVariable = new ProcessDataVariable(variable.getProject(), this, field.getName(),
              field.getType().getName(), fieldData);
      variables.add(classVariable);
    }
    return variables.toArray(new ProcessDataVariable[variables.size()]);
  }

  @Override
  public boolean hasVariables() {
    if (processData != null) {
      IIvyClass<?> clazz = variable.getClassRepository().getIvyClassOf(processData);
      List<IIvyField> visibleFields = clazz.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC);
      if (visibleFields.size() > 0) {
        return true;
      }
    }
    return false;
  }

  @SuppressWarnings("restriction")
  @Override
  protected void setChildVariableValue(IExecutionContext executionContext, String name, final Object _processData) {
    // Does nothing when the data is null or the class has no field with that name. The write
    // itself happens in the execution context, and a failure there is only logged.
    if (processData != null) {
      IIvyClass<?> clazz = variable.getClassRepository().getIvyClassOf(processData);
      final IIvyField field = clazz.getField(name);
      if (field != null) {
        executionContext.executeInContext(() -> {
          try {
            field.set(processData, _processData);
          } catch (IvyScriptException ex) {
            LOGGER.error("Could not set field value", ex);
          }
        });
      }
    }
  }
}
