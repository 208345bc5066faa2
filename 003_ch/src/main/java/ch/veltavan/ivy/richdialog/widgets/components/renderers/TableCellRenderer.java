/*
 * Renders one table column, with the column index fixed at construction. Each call clears the
 * override left by the previous cell and lets the base renderer fill the cell.
 * TableCellRendererImpl then applies the configured style using the project's script engine, the
 * stored counts and the model row index. The icon is then read from the table's current model when
 * it implements ITableIconProviderModel, and cleared otherwise.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.models.ITableIconProviderModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.internal.TableCellRendererImpl;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.table.TableRowSorter;
import com.solvozo.base.application.util.ULCIcon;

public class TableCellRenderer extends DefaultIvyTableCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 5272601842068014171L;

  /**
   * Column this renderer draws, passed to both the style logic and the icon lookup.
   */
  private int fColumnIndex;
  private ModelConfigurationProps fModelConfiguration;
  /**
   * Row and column counts fixed at construction and passed to the style logic on every call;
   * nothing in this class updates them.
   */
  private int fRowCount;

  private int fColumnCount;

  private TableCellRendererImpl fImpl;

  private IIvyScriptEngine fEngine;

  public TableCellRenderer(int columnIndex, IIvyProject project,
      ModelConfigurationProps modelConfiguration, int rowCount, int columnCount)
  {
    // The assert only runs with assertions enabled. Otherwise a null project fails with a
    // NullPointerException on the next line.
    assert project != null : "Parameter project must not be null";
    fColumnIndex = columnIndex;
    fEngine = project.getIvyScriptEngine();
    fModelConfiguration = modelConfiguration;
    fColumnCount = columnCount;
    fRowCount = rowCount;
    fImpl = new TableCellRendererImpl();
  }

  @SuppressWarnings("unused")
  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected, boolean hasFocus, int visibleRow)
  {
    // Must come before the base call so an override applied for the previous cell is gone before
    // this cell is drawn.
    fImpl.resetSpecificCellOverride(this);
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, visibleRow);
    // Style and icon use the model row. With a sorter that shows model row 5 at view row 0, a call
    // for visibleRow 0 reads row 5; without a sorter both indexes match.
    int realRow = visibleRow;
    TableRowSorter rowSorter = table.getRowSorter();
    if(rowSorter != null)
    {
      realRow = rowSorter.convertRowIndexToModel(visibleRow);
    }
    // The node argument is null here; the tree renderers pass a node instead.
    fImpl.applySpecificCellStyle(table, this, fModelConfiguration, fEngine, fColumnCount, fRowCount, fColumnIndex, realRow, null,  isSelected);
    ITableModel sourceModel = table.getModel();
    // Reads the table's model on each call, so the icon lookup follows whatever model the table
    // currently has.
    if(sourceModel instanceof ITableIconProviderModel)
    {
      ITableIconProviderModel iconProviderModel = (ITableIconProviderModel) sourceModel;
      ULCIcon iconAt = null;
      if ((iconAt = iconProviderModel.getIconAt(realRow, fColumnIndex)) != null)
      {
        try
        {
          this.setIcon(iconAt);
        }
        catch (Throwable ex)
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not set icon at row " + realRow, ex);
          ExceptionHelper.handleException(table, "List cell rendering error", exception);
        }
      }
      else
      {
        this.setIcon(null);
      }
    }
    else
    {
      this.setIcon(null);
    }
    return this;
  }

}
