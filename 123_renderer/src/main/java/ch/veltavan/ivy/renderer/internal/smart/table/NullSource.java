/*
 * Table source with no data: every cell and column name is null, column lookups return the
 * caller's default index, and no script variables are declared or set.
 */
package ch.veltavan.ivy.renderer.internal.smart.table;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;

import java.util.List;

/**
 * A SmartTable source that is empty.
 * 
 */
public class NullSource extends AbstractSmartTableSource<Object> {

  public NullSource(IIvyScriptClassRepository _classRepository) {
    super(_classRepository);
  }

  @Override
  protected int getColumnIndex(String columnName, int defaultColumnIndex) {
    // With no columns to name, the caller's default index is returned unchanged.
    return defaultColumnIndex;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return null;
  }

  @Override
  protected Object getCellValue(int rowIndex, int columnIndex, String column) {
    return null;
  }

  /**
   * Declares nothing, so column scripts get no extra variables from this source.
   */
  @Override
  public void delareColumnVariables(List<Variable> variables, IIvyScriptClassRepository repository,
      int columnIndex, String columnName) {
  }

  @Override
  public void declareTableVariables(List<Variable> variables, IIvyScriptClassRepository repository) {
  }

  /**
   * Sets nothing, matching the empty declarations above.
   */
  @Override
  protected void setColumnVariables(IIvyScriptContext context, String columnName, int columnIndex) {
  }

  @Override
  protected void setTableVariableValues(IIvyScriptContext context) {
  }

}
