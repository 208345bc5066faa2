/*
 * Presents a Recordset as a sortable table: rows are its records and columns are its keys. Cells
 * are read by row and column index, with bounds checked against counts taken at construction, and
 * column names map to key positions. Scripts get the whole recordset as RECORDSET. Each column
 * also gets the current record, INDEX, ORIGINAL_INDEX and VALUE, where the record is looked up
 * only when read, through the current original row index.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IValueFactory;
import ch.veltavan.ivy.scripting.objects.Recordset;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptProcessVariables;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

public class RecordsetSource extends AbstractSortableSmartTableSource<Recordset> {

  /**
   * Supplies RECORD for the row at getCurrentOriginalRowIndex when a script reads it; an index
   * outside 0..rowCount-1 gives null.
   */
  private IValueFactory recordValue = new IValueFactory() {

    @Override
    public Object createValue(Class<?> type) {
      int rowIndex = getCurrentOriginalRowIndex();
      if (rowIndex >= 0 && rowIndex < rowCount) {
        return sourceObject.getAt(rowIndex);
      }
      return null;
    }
  };

  public RecordsetSource(IIvyScriptClassRepository _classRepository) {
    super(_classRepository);
  }

  public RecordsetSource(IIvyScriptClassRepository _classRepository, IIvyScriptContext context, Recordset _sourceObject) {
    super(_classRepository, context, _sourceObject);
    // Both counts are fixed here, and every bounds check below uses them.
    this.rowCount = _sourceObject.size();
    this.columnCount = _sourceObject.columnCount();
  }

  @Override
  protected Object getCellValue(int rowIndex, int columnIndex, String col) {
    // Any index out of range gives null, e.g. row 5 of a 5-row recordset.
    if (rowIndex < 0 || rowIndex >= rowCount || columnIndex < 0 || columnIndex >= columnCount) {
      return null;
    }
    return sourceObject.getField(rowIndex, columnIndex);
  }

  @Override
  protected int getColumnIndex(String columnName, int defaultColumnIndex) {
    // Exact key match by List.indexOf; an unknown name gives -1, ignoring defaultColumnIndex.
    int columnIndex = sourceObject.getKeys().indexOf(columnName);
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
    return (String)sourceObject.getKeys().get(columnIndex);
  }

  @Override
  public void delareColumnVariables(List<Variable> variables, IIvyScriptClassRepository repository,
      int columnIndex, String columnName) {
    // Every column gets the same four variables, and VALUE is always typed as Object, whatever the
    // column.
    addVariable(variables, IvyScriptProcessVariables.RECORD, repository);
    addVariable(variables, IvyScriptProcessVariables.INDEX, repository);
    addVariable(variables, IvyScriptProcessVariables.ORIGINAL_INDEX, repository);
    addVariable(variables, IvyScriptProcessVariables.VALUE, repository.getObjectClass());
  }

  @Override
  public void declareTableVariables(List<Variable> variables, IIvyScriptClassRepository repository) {
    addVariable(variables, IvyScriptProcessVariables.RECORDSET, repository);
  }

  @Override
  protected void setColumnVariables(IIvyScriptContext context, String columnName, int columnIndex) {
    // RECORD uses a factory, so it follows the current row, while INDEX, ORIGINAL_INDEX and VALUE
    // use the factories shared from the base source.
    setActiveVariable(context, IvyScriptProcessVariables.RECORD, recordValue);
    setActiveVariable(context, IvyScriptProcessVariables.INDEX, rowIndexValue);
    setActiveVariable(context, IvyScriptProcessVariables.ORIGINAL_INDEX, originalRowIndexValue);
    setActiveVariable(context, IvyScriptProcessVariables.VALUE, valueValue);
  }

  @Override
  protected void setTableVariableValues(IIvyScriptContext context) {
    setVariable(context, IvyScriptProcessVariables.RECORDSET.getVariableName(), sourceObject);
  }

}
