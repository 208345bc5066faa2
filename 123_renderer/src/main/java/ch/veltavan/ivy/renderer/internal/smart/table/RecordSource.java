/*
 * Presents a single Record as a one-row table whose columns are the record's keys in order. Cells,
 * column names and name lookups all map through the key position. The record itself is published
 * as the RECORD table variable, while each column gets INDEX and VALUE.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.objects.Record;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

/**
 * A SmartTable source that works on {@link Record}s.
 * 
 */
public class RecordSource extends AbstractSmartTableSource<Record> {

  /** Constructor */
  public RecordSource(IIvyScriptClassRepository _classRepository) {
    // Constructor with no record; it sets neither count.
    super(_classRepository);
  }

  /** Constructor */
  public RecordSource(IIvyScriptClassRepository _classRepository, IIvyScriptContext _baseContext, Record _sourceObject) {
    super(_classRepository, _baseContext, _sourceObject);
    // Exactly one row; the column count is the number of keys, e.g. a record with keys id and name
    // has 2 columns.
    this.rowCount = 1;
    this.columnCount = sourceObject.getKeys().size();
  }

  @Override
  protected Object getCellValue(int rowIndex, int columnIndex, String column) {
    // Only row 0 exists; any other row, or a column outside 0..columnCount-1, gives null.
    if (rowIndex != 0 || columnIndex < 0 || columnIndex >= columnCount) {
      return null;
    }
    // The column index selects the value at that position in getValues().
    return sourceObject.getValues().get(columnIndex);
  }

  @Override
  protected int getColumnIndex(String columnName, int defaultColumnIndex) {
    // An unknown name gives -1, and defaultColumnIndex is not used.
    int columnIndex = sourceObject.getFieldIndex(columnName);
    if (columnIndex >= 0) {
      return columnIndex;
    }
    return -1;
  }

  @Override
  public String getColumnName(int columnIndex) {
    if (columnIndex < 0 || columnIndex >= columnCount) {
      return null;
    }
    return sourceObject.getKeys().get(columnIndex);
  }

  @Override
  public void delareColumnVariables(List<Variable> variables, IIvyScriptClassRepository repository,
      int columnIndex, String columnName) {
    // Unlike the sortable sources, no ORIGINAL_INDEX or per-row item variable is declared.
    addVariable(variables, IvyScriptProcessVariables.INDEX, repository);
    addVariable(variables, IvyScriptProcessVariables.VALUE, repository.getObjectClass());
  }

  @Override
  public void declareTableVariables(List<Variable> variables, IIvyScriptClassRepository repository) {
    addVariable(variables, IvyScriptProcessVariables.RECORD, repository);
  }

  @Override
  protected void setColumnVariables(IIvyScriptContext context, String columnName, int columnIndex) {
    setActiveVariable(context, IvyScriptProcessVariables.INDEX, rowIndexValue);
    setActiveVariable(context, IvyScriptProcessVariables.VALUE, valueValue);
  }

  @Override
  protected void setTableVariableValues(IIvyScriptContext context) {
    setVariable(context, IvyScriptProcessVariables.RECORD.getVariableName(), sourceObject);
  }

}
