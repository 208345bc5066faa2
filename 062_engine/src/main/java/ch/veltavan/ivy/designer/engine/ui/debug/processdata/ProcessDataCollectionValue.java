/*
 * Presents any Collection as indexed children named "[0]", "[1]" and so on, in the order returned
 * by the collection's toArray. Editing a child parses the index back out of that name. The new
 * element is then written straight into a List, or, for any other collection, the whole collection
 * is rebuilt around it.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.hibernate.LazyInitializationException;

@SuppressWarnings("restriction")
class ProcessDataCollectionValue extends ProcessDataValue {

  ProcessDataCollectionValue(ProcessDataVariable _variable, Collection<?> _processData) {
    super(_variable, _processData);
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    if (processData == null)
      return new ProcessDataVariable[0];
    Collection<?> collection = (Collection<?>) processData;
    ProcessDataVariable[] variables = new ProcessDataVariable[collection.size()];
    // Copies the elements once into an array, so positions stay fixed while the children are
    // built.
    Object[] array = collection.toArray(new Object[collection.size()]);
    for (int pos = 0; pos < array.length; pos++) {
      Object value = array[pos];
      variables[pos] = new ProcessDataVariable(variable.getProject(), this, "[" + pos + "]", getType(value),
              value);
    }
    return variables;
  }

  @Override
  public boolean hasVariables() {
    try {
      if (processData == null || ((Collection<?>) processData).isEmpty()) {
        return false;
      }
      return true;
    } catch (LazyInitializationException ex) {
      return false;
    }
  }

  @Override
  @SuppressWarnings({"cast", "unchecked"})
  protected void setChildVariableValue(IExecutionContext executionContext, String name, Object _processData)
          throws DebugException {
    try {
      // Turns a child name like " [12] " into 12 by trimming it and then dropping the first and
      // last characters. Names shorter than three characters cannot hold brackets and a digit.
      // This early DebugException is itself caught by the general handler below and rethrown as
      // "Cannot replace element".
      name = name.trim();
      if (name.length() < 3) {
        throw new DebugException(new Status(IStatus.ERROR,
                "ch.veltavan.ivy.designer.engine.ui", 5012,
                "Cannot get index out of name", null));
      }

      name = name.substring(1);
      name = name.substring(0, name.length() - 1);

      int index = Integer.parseInt(name);
      if (processData instanceof List<?>) {
        ((List<Object>) processData).set(index, _processData);
      } else {
        Collection<Object> collection = (Collection<Object>) processData;
        // Non-list collections have no set by index. The elements are copied to a list, replaced
        // at the index, and added back after clearing, so the resulting order depends on the
        // collection type.
        List<Object> tmp = new ArrayList<Object>(collection);
        tmp.set(index, _processData);
        collection.clear();
        collection.addAll(tmp);
      }
    } catch (NumberFormatException ex) {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012,
              "Cannot get index out of name", ex));
    } catch (Exception ex) {
      throw new DebugException(new Status(IStatus.ERROR,
              "ch.veltavan.ivy.designer.engine.ui", 5012, "Cannot replace element", ex));
    }
  }
}
