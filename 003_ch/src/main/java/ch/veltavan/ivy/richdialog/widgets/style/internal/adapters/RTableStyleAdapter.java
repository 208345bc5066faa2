/*
 * Pushes a table style configuration onto a table widget and onto the styleable renderers and
 * editors of its columns. updateStyle walks the column model and sends each column's cell renderer
 * and cell editor to updateIvyRendererStyle and its header renderer to
 * updateIvyHeaderRendererStyle. It then sets the table-wide grid and spacing values and finally
 * calls the base adapter. In every helper a null configuration value leaves the current setting
 * unchanged, and columns with odd indices get extra overrides on top of the common values.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RTable;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellEditor;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTableStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableStyleConfiguration;

import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * Adapter to configure the style of a {@link RTable} widget
 * 
 */
public class RTableStyleAdapter extends RComponentStyleAdapter<RTable, RTableStyleConfiguration>
{

  /**
   * Create a new {@link RTableStyleAdapter} for widget
   * 
   * @param widget
   * @param styleFactory
   */
  public RTableStyleAdapter(RTable widget, RTableStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RTableStyleConfiguration styleConfiguration)
  {
    ITableStyleConfiguration tableStyle = styleConfiguration.getTableStyle();
    IIvyStyleableCellRenderer ivyRenderer;
    IIvyStyleableCellEditor ivyEditor;
    // The column count is read again on each pass. Columns whose renderer or editor is not
    // styleable are skipped, and a table with no columns gets only the table-wide settings.
    for (int column = 0; column < getWidget().getColumnModel().getColumnCount(); column++)
    {
      ITableCellRenderer renderer = getWidget().getColumnModel().getColumn(column).getCellRenderer();
      if (renderer instanceof IIvyStyleableCellRenderer)
      {
        ivyRenderer = (IIvyStyleableCellRenderer)renderer;
        updateIvyRendererStyle(tableStyle, ivyRenderer, column);
      }
      ITableCellEditor editor = getWidget().getColumnModel().getColumn(column).getCellEditor();
      if (editor instanceof IIvyStyleableCellEditor)
      {
        ivyEditor = (IIvyStyleableCellEditor)editor;
        // The editor goes through the renderer helper, which compiles only because
        // IIvyStyleableCellEditor is assignable to IIvyStyleableCellRenderer.
        updateIvyRendererStyle(tableStyle, ivyEditor, column);
      }
      renderer = getWidget().getColumnModel().getColumn(column).getHeaderRenderer();
      if (renderer instanceof IIvyStyleableCellRenderer)
      {
        ivyRenderer = (IIvyStyleableCellRenderer)renderer;
        updateIvyHeaderRendererStyle(tableStyle, ivyRenderer, column);
      }
    }
    updateTableStyle(tableStyle);
    // The base adapter's style runs after all the table-specific settings.
    super.updateStyle(styleConfiguration);
  }

  /**
   * Copies the grid colour, intercell spacing, row margin and the three grid-line flags from the
   * configuration; a null value keeps the widget's present setting.
   */
  private void updateTableStyle(ITableStyleConfiguration tableStyle)
  {
    Color color = tableStyle.getGridColor();
    if (color != null)
    {
      getWidget().setGridColor(color);
    }
    Dimension spacing = tableStyle.getIntercellSpacing();
    if (spacing != null)
    {
      getWidget().setIntercellSpacing(spacing);
    }
    Integer margin = tableStyle.getRowMargin();
    if (margin != null)
    {
      getWidget().setRowMargin(margin);
    }
    Boolean show = tableStyle.getShowGrid();
    if (show != null)
    {
      getWidget().setShowGrid(show);
    }
    show = tableStyle.getShowHorizontalLines();
    if (show != null)
    {
      getWidget().setShowHorizontalLines(show);
    }
    show = tableStyle.getShowVerticalLines();
    if (show != null)
    {
      getWidget().setShowVerticalLines(show);
    }
  }

  /**
   * Header values are written only through the renderer's odd-row setters. The base header colours
   * and font go first; then columns with an odd index (1, 3, 5, ...) replace them with the
   * odd-column header values where those are set, while column 0 keeps the base values.
   */
  private void updateIvyHeaderRendererStyle(ITableStyleConfiguration tableStyle, IIvyStyleableCellRenderer ivyRenderer, int column)
  {
    Color color = tableStyle.getHeaderBackgroundColor();
    if (color != null)
    {
      ivyRenderer.setOddRowBackgroundColor(color);
    }
    color = tableStyle.getHeaderForegroundColor();
    if (color != null)
    {
      ivyRenderer.setOddRowForegroundColor(color);
    }
    Font font = tableStyle.getHeaderFont();
    // When no header font is configured, the renderer must be a TableHeaderCellRenderer, or the
    // cast below throws ClassCastException.
    if (font == null)
    {
      // no header font configured: fall back to the header renderer's current font
      font = ((TableHeaderCellRenderer)ivyRenderer).getFont();
    }
    if (font != null)
    {
      ivyRenderer.setOddRowFont(font);
    }
    if (((column % 2) != 0))
    {
      color = tableStyle.getOddColumnHeaderBackgroundColor();
      if (color != null)
      {
        ivyRenderer.setOddRowBackgroundColor(color);
      }
      color = tableStyle.getOddColumnHeaderForegroundColor();
      if (color != null)
      {
        ivyRenderer.setOddRowForegroundColor(color);
      }
      font = tableStyle.getOddColumnHeaderFont();
      if (font != null)
      {
        ivyRenderer.setOddRowFont(font);
      }
    }

  }

  /**
   * Applies the shared renderer settings through RComboBoxStyleAdapter, then, for odd column
   * indices only, overrides the even-row and odd-row colours and fonts with the odd-column values.
   * Because the overrides come second, a non-null odd-column value replaces whatever the shared
   * call wrote to the same property. For example, column 3 with only an odd-column odd-row
   * background configured gets that background and keeps everything else from the shared call.
   */
  static void updateIvyRendererStyle(ITableStyleConfiguration tableStyle, IIvyStyleableCellRenderer ivyRenderer, int column)
  {
    RComboBoxStyleAdapter.updateIvyRendererStyle(tableStyle, ivyRenderer);
    if (((column % 2) != 0))
    {
      Color color = tableStyle.getOddColumnEvenRowBackgroundColor();
      if (color != null)
      {
        ivyRenderer.setEvenRowBackgroundColor(color);
      }
      color = tableStyle.getOddColumnEvenRowForegroundColor();
      if (color != null)
      {
        ivyRenderer.setEvenRowForegroundColor(color);
      }
      Font font = tableStyle.getOddColumnEvenRowFont();
      if (font != null)
      {
        ivyRenderer.setEvenRowFont(font);
      }
      color = tableStyle.getOddColumnOddRowBackgroundColor();
      if (color != null)
      {
        ivyRenderer.setOddRowBackgroundColor(color);
      }
      color = tableStyle.getOddColumnOddRowForegroundColor();
      if (color != null)
      {
        ivyRenderer.setOddRowForegroundColor(color);
      }
      font = tableStyle.getOddColumnOddRowFont();
      if (font != null)
      {
        ivyRenderer.setOddRowFont(font);
      }
    }
  }
}
