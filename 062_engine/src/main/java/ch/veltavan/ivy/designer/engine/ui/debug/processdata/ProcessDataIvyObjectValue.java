/*
 * Shows a CompositeObject as a node whose children are its visible non-static fields, looked up
 * through the variable's class repository. It renders the object as a bounded one-line text.
 * getValueString walks getVariables recursively, and nested composite values write into the same
 * buffer, so the length limit covers the whole nested text. Edits to a child are written back on
 * the composite by field name.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.objects.CompositeObject;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

@SuppressWarnings("restriction")
class ProcessDataIvyObjectValue extends ProcessDataValue
{
  private static final Logger LOGGER = Logger.getPackageLogger(ProcessDataIvyObjectValue.class);
  
  ProcessDataIvyObjectValue(ProcessDataVariable _variable,
          Object _processData)
  {
    super(_variable, _processData);
  }

  /**
   * Reports the value as allocated whether or not the held data is null.
   */
  @Override
  public boolean isAllocated()
  {
    return true;
  }

  @Override
  public IProcessDataVariable[] getVariables()
  {
    if (processData == null)
      return new ProcessDataVariable[0];

    CompositeObject data = (CompositeObject) processData;
    IIvyClass<?> clazz = variable.getClassRepository().getIvyClassOf(data);
    List<IIvyField> visibleFields = clazz.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC);
    List<ProcessDataVariable> variables = new ArrayList<>();
    for (IIvyField field : visibleFields)
    {
      // A field whose value cannot be read is logged at info level and left out, so one bad field
      // does not hide the rest.
      try
      {
        ProcessDataVariable variableToAdd = new ProcessDataVariable(variable.getProject(), this, field.getName(),
                field.getType().getName(), data.get(field.getName()));
        variables.add(variableToAdd);
      }
      catch (Exception ex)
      {
        LOGGER.info("Could not create process data variable", ex);
      }
    }
    return variables.toArray(new ProcessDataVariable[0]);
  }

  @Override
  public boolean hasVariables()
  {
    IIvyClass<?> clazz = variable.getClassRepository().getIvyClassOf(processData);
    if (processData != null && clazz != null &&
            clazz.getVisibleFields(IIvyClass.MemberMode.ONLY_NON_STATIC).isEmpty() == false)
      return true;
    return false;
  }
 
  @Override
  public String getValueString() throws DebugException
  {
    StringBuffer buffer = new StringBuffer(100);
    getValueStringInternal(buffer);
    return buffer.toString();
  }

  private void getValueStringInternal(StringBuffer buffer) throws DebugException
  {
    // The output has the shape "TypeName (a=1, b=x)", or "null" when there is no data.
    boolean first = true;
    if (processData == null)
    {
      buffer.append("null");
    }
    else
    {
      buffer.append(this.getReferenceTypeName());
      buffer.append(" (");
      for (IProcessDataVariable var : getVariables())
      {
        // The limit is checked before each field, so the text stops once it exceeds 200
        // characters. The last field written can still push it well past that.
        if (buffer.length() > 200)
        {
          buffer.append(" ...");
          break;
        }
        if (!first)
          buffer.append(", ");
        first = false;
        buffer.append(var.getName());
        buffer.append('=');
        IProcessDataValue value = var.getValue();
        // Nested composites append directly instead of building their own string, which keeps one
        // shared length count across levels.
        if (value instanceof ProcessDataIvyObjectValue)
          ((ProcessDataIvyObjectValue) value).getValueStringInternal(buffer);
        else
          buffer.append(value.getValueString());
      }
      buffer.append(")");
    }
  }  

  @Override
  protected void setChildVariableValue(IExecutionContext executionContext, String name, Object _processData)
          throws DebugException
  {
    // Any exception from CompositeObject.set is rethrown as a DebugException that keeps its
    // message.
    try
    {
      ((CompositeObject) processData).set(name,_processData);
      return;
    }
    catch (Exception ex)
    {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012, ex.getMessage(), ex));
    }
  }

}
