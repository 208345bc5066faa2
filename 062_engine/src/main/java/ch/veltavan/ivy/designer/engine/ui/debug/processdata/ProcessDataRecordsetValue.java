/*
 * Shows a Recordset as one child per row. Each child is named by its plain index "0", "1" and so
 * on without brackets, holds the Record at that position, and is typed by getType.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.scripting.objects.Recordset;

@SuppressWarnings("restriction")
class ProcessDataRecordsetValue extends ProcessDataValue {

  ProcessDataRecordsetValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    if (processData == null)
      return new ProcessDataVariable[0];
    Recordset recordset = (Recordset) processData;
    ProcessDataVariable[] variables = new ProcessDataVariable[recordset.size()];
    for (int pos = 0; pos < recordset.size(); pos++) {
      ch.veltavan.ivy.scripting.objects.Record record = recordset.getAt(pos);
      variables[pos] = new ProcessDataVariable(variable.getProject(), this, "" + pos, getType(record),
              record);
    }
    return variables;
  }

  @Override
  public boolean hasVariables() {
    // A null recordset, or one whose size is zero or less, has no children.
    if (processData == null || ((Recordset) processData).size() <= 0)
      return false;
    return true;
  }
}
