package ch.veltavan.ivy.renderer.smart.table;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.util.Variable;

/**
 * The basic smart table source.
 */
public interface ITableSource
{

  /**
   * Gets the column name of a column.
   * @param columnIndex column index
   * @return text
   */
  public String getColumnName(int columnIndex);

  /**
   * Gets the column name of a column.
   * @param columnName column name
   * @param columnIndex column index
   * @return text
   */
  public String getColumnName(String columnName, int columnIndex);
  
  /**
   * Returns the original row index for a given index.
   * @param rowIndex row index
   * @return original row index
   */
  public int getOriginalRowIndex(int rowIndex);

  /**
   * Returns the amount of available rows in the table.
   * @return row count
   */
  public int getRowCount();

  /**
   * Returns the amount of available columns in the table.
   *
   * @return column count
   */
  public int getColumnCount();

  /**
   * Returns the ivy script context for the passed rowIndex and columnIndex.
   * @param rowIndex row index
   * @param columnIndex column index
   * @param variableName variable of the column. This may be the column name.
   * @return context
   */
  public IIvyScriptContext getCellScriptContext(int rowIndex, int columnIndex, String variableName);

  /**
   * Returns the corresponding ivy script variables for a column.
   * @param columnIndex column index
   * @param variableName variable of the column. This may be the column name.
   * @return variables
   */
  public Variable[] getColumnVariables(int columnIndex, String variableName);

  /**
   * Returns all ivy script variables for the table.
   * @return variables
   */
  public Variable[] getTableVariables();
  
  /**
   * Returns the ivy script context for the defined table.
   * @return script context
   */
  public IIvyScriptContext getTableScriptContext();
  
  /**
   * Its a sortable table source ?
   * @return true = sortable; false = no sortable
   */
  public boolean isSortable();
}
