/*
 * Table cell renderer and editor for a boolean column built on a checkbox. When rendering, it
 * gives the cell the mandatory color and an error entry on the table, or clears both, depending on
 * isMandatoryEnabling. The editor loads the cell value into the checkbox and records the edited
 * row and column. These are marked dirty and sent as "row" and "column" state on the next
 * flushDirtyData. A click stops editing so the table takes the new selection.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.IValidatorManager;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.ivy.ulc.shared.validation.IvyErrorObject;

import com.solvozo.base.client.IEditorComponent;
import com.solvozo.base.client.IRendererComponent;
import com.solvozo.base.client.UICheckBox;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class UIYBooleanCellWidget extends UIYCheckBox implements IEditorComponent, IRendererComponent
{
  private IValidatorManager fValidationManager;
  private int fRow;
  private int fColumn;
  private CellEditor cellEditor;

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
  {
    // The table must be a UIYTable.BasicTable2, or the cast throws ClassCastException.
    UIYTable.BasicTable2 basicTable = (UIYTable.BasicTable2) (Object)table;
    UICheckBox.BasicCheckBox fRenderer = (UICheckBox.BasicCheckBox) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, tableRow, tableColumn);
    if (!isMandatoryEnabling())
    {
      IValidatorManager errorManager = getErrorManager(table);
      ValidationUtils.decorateBackground(fRenderer, errorManager.getMandatoryColor());
      IvyErrorObject error = IvyErrorObject.create(getId(), errorManager.getMandatoryMessage(), "IVY_ERROR_CODE.mandatory", "", new Object[0]);
      basicTable.setError(tableRow, tableColumn, error);
    }
    else
    {
      ValidationUtils.restoreBackground(fRenderer);
      basicTable.clearError(tableRow, tableColumn);
    }
    return fRenderer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    // Stopping editing first makes the table read getCellEditorValue, the new checkbox state,
    // before the inherited action handling runs.
    getTableCellEditor().stopCellEditing();
    super.actionPerformed(event);
  }

  public int getRow()
  {
    return fRow;
  }

  public void setRow(int row)
  {
    fRow = row;
    dirtyData();
  }

  public int getColumn()
  {
    return fColumn;
  }

  public void setColumn(int column)
  {
    fColumn = column;
    dirtyData();
  }

  /**
   * Sends row and column after the inherited state, for the cell the editor last set up.
   */
  public void flushDirtyData()
  {
    super.flushDirtyData();
    updateStateULC("row", getRow());
    updateStateULC("column", getColumn());
  }

  /**
   * Created on first use and reused afterwards; it wraps the checkbox this widget owns.
   */
  public TableCellEditor getTableCellEditor()
  {
    if (cellEditor == null)
    {
      cellEditor = new CellEditor(getBasicCheckBox());
    }
    return cellEditor;
  }

  /**
   * Looked up once and cached, so later calls ignore their table argument.
   */
  private IValidatorManager getErrorManager(JTable table)
  {
    if (fValidationManager == null)
    {
      fValidationManager = ValidationUtils.getValidationManager(getSession(), table);
    }
    return fValidationManager;
  }

  private void dirtyData()
  {
    getSession().addDirtyDataOwner(this);
  }

  private class CellEditor extends DefaultCellEditor implements TableCellEditor
  {
    public CellEditor(JCheckBox checkBox)
    {
      super(checkBox);
    }

    public Object getCellEditorValue()
    {
      return getBasicCheckBox().isSelected();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int tableRow, int tableColumn)
    {
      UICheckBox.BasicCheckBox basicCheckBox = getBasicCheckBox();
      // Null unchecks the box and a Boolean is used as it is. Anything else goes through
      // Boolean.valueOf, so "TRUE" checks the box and "yes" does not.
      if (value == null)
      {
        basicCheckBox.setSelected(false);
      }
      else if (value instanceof Boolean)
      {
        basicCheckBox.setSelected((Boolean) value);
      }
      else
      {
        basicCheckBox.setSelected(Boolean.valueOf(value.toString()));
      }
      UIYBooleanCellWidget.this.setRow(tableRow);
      UIYBooleanCellWidget.this.setColumn(tableColumn);
      // Keeps the checkbox from taking focus when it is clicked inside the table.
      basicCheckBox.setRequestFocusEnabled(false);
      return basicCheckBox;
    }
  }
}
