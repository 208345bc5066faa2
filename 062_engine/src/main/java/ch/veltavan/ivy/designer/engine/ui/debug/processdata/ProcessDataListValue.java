/*
 * Presents a List as indexed children "[0]", "[1]" and so on, each read with get by position. An
 * edited child is written back with List.set at the index parsed from the child's name.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;

@SuppressWarnings("restriction")
class ProcessDataListValue extends ProcessDataValue {

  ProcessDataListValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    if (processData == null)
      return new ProcessDataVariable[0];
    List<?> list = (List<?>) processData;
    ProcessDataVariable[] variables = new ProcessDataVariable[list.size()];
    // Each child is typed by getType from its element, so a null element still yields a child at
    // its position.
    for (int pos = 0; pos < list.size(); pos++) {
      Object value = list.get(pos);
      variables[pos] = new ProcessDataVariable(variable.getProject(), this, "[" + pos + "]", getType(value),
              value);
    }
    return variables;
  }

  @Override
  public boolean hasVariables() {
    if (processData == null || ((List<?>) processData).isEmpty())
      return false;
    return true;
  }

  @Override
  protected void setChildVariableValue(IExecutionContext executionContext, String name, Object _processData)
          throws DebugException {
    try {
      name = name.trim();
      // Parsing works like this: " [3] " is trimmed to "[3]", then the first and last characters
      // are dropped, leaving "3". Any name shorter than three characters is rejected.
      if (name.length() < 3) {
        throw new DebugException(new Status(IStatus.ERROR,
                "ch.veltavan.ivy.designer.engine.ui", 5012,
                "Cannot get index out of name", null));
      }

      name = name.substring(1);
      name = name.substring(0, name.length() - 1);

      int index = Integer.parseInt(name);
      // Only a non-numeric index becomes a DebugException. An index outside the list, or a list
      // that rejects set, propagates its own runtime exception.
      @SuppressWarnings("unchecked")
      List<Object> processData = (List<Object>) this.processData; 
      processData.set(index, _processData);
    } catch (NumberFormatException ex) {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012,
              "Cannot get index out of name", ex));
    }
  }
}
