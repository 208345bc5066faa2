/*
 * Shows a Record as children named by its keys, each paired with the value at the same position in
 * the values list. An edited child is written back with putField under that key.
 */
package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

@SuppressWarnings("restriction")
class ProcessDataRecordValue extends ProcessDataValue {

  ProcessDataRecordValue(ProcessDataVariable _variable, Object _processData) {
    super(_variable, _processData);
  }

  @Override
  public IProcessDataVariable[] getVariables() {
    if (processData == null)
      return new ProcessDataVariable[0];
    ch.veltavan.ivy.scripting.objects.Record record = (ch.veltavan.ivy.scripting.objects.Record) processData;
    ProcessDataVariable[] variables = new ProcessDataVariable[record.getKeys().size()];
    // Keys and values are read by position, so key i is matched with value i. For example, keys
    // [name, age] with values [Ann, 3] give the children name=Ann and age=3.
    for (int pos = 0; pos < record.getKeys().size(); pos++) {
      Object value = record.getValues().get(pos);
      String column = record.getKeys().get(pos);
      variables[pos] = new ProcessDataVariable(variable.getProject(), this, column, getType(value),
              value);
    }
    return variables;
  }

  @Override
  public boolean hasVariables() {
    // A null or empty record shows no expand arrow.
    if (processData == null || ((ch.veltavan.ivy.scripting.objects.Record) processData).isEmpty())
      return false;
    return true;
  }

  @Override
  public void setChildVariableValue(IExecutionContext executionContext, String name,
          Object _processData) {
    ((ch.veltavan.ivy.scripting.objects.Record) processData).putField(name, _processData);
  }
}
