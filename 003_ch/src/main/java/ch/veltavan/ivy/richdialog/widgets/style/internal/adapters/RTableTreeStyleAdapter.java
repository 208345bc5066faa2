/*
 * Pushes a table-tree style configuration onto a table-tree widget and the styleable renderers of
 * its columns. For each column, updateStyle sends the cell renderer to RComboBoxStyleAdapter's
 * shared helper and the header renderer to updateIvyHeaderRendererStyle. It then sets the grid
 * colour, intercell spacing, row margin and grid-line flags on the widget before calling the base
 * adapter. Unlike in the table adapter, cell renderers get no odd-column overrides and cell
 * editors are not touched. A null configuration value leaves the existing setting in place.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.components.RTableTree;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.TableTreeHeaderCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.style.internal.ITableTreeStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.factories.RTableTreeStyleFactory;
import ch.veltavan.ivy.richdialog.widgets.style.internal.styles.RTableTreeStyleConfiguration;

import com.solvozo.base.application.tabletree.ITableTreeCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Dimension;
import com.solvozo.base.application.util.Font;

/**
 * Adapter to configure the style of a {@link RTableTree} widget
 * 
 */
public class RTableTreeStyleAdapter extends RComponentStyleAdapter<RTableTree, RTableTreeStyleConfiguration>
{

  /**
   * Create a new {@link RTableTreeStyleAdapter} for widget
   * 
   * @param widget
   * @param styleFactory
   */
  public RTableTreeStyleAdapter(RTableTree widget, RTableTreeStyleFactory styleFactory)
  {
    super(widget, styleFactory);
  }

  @Override
  protected void updateStyle(RTableTreeStyleConfiguration styleConfiguration)
  {
    ITableTreeStyleConfiguration tableStyle = styleConfiguration.getTableStyle();
    IIvyStyleableCellRenderer ivyRenderer;
    // Columns without a styleable renderer are skipped, and an empty column model still gets the
    // widget-level settings below.
    for (int column = 0; column < getWidget().getColumnModel().getColumnCount(); column++)
    {
      ITableTreeCellRenderer renderer = getWidget().getColumnModel().getColumn(column).getCellRenderer();
      if (renderer instanceof IIvyStyleableCellRenderer)
      {
        ivyRenderer = (IIvyStyleableCellRenderer)renderer;
        RComboBoxStyleAdapter.updateIvyRendererStyle(tableStyle, ivyRenderer);
      }
      renderer = getWidget().getColumnModel().getColumn(column).getHeaderRenderer();
      if (renderer instanceof IIvyStyleableCellRenderer)
      {
        ivyRenderer = (IIvyStyleableCellRenderer)renderer;
        updateIvyHeaderRendererStyle(tableStyle, ivyRenderer, column);
      }
    }
    // Each table-wide value is applied only when the configuration supplies it.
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
    // Runs last, after all the table-tree settings.
    super.updateStyle(styleConfiguration);
  }

  /**
   * Writes the header colours and font through the odd-row setters. For odd column indices such as
   * 1 or 3, the odd-column header values, when set, replace the base header values written just
   * before.
   */
  private void updateIvyHeaderRendererStyle(ITableTreeStyleConfiguration tableStyle, IIvyStyleableCellRenderer ivyRenderer, int column)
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
    // If no header font is configured, the renderer must be a TableTreeHeaderCellRenderer, or the
    // cast throws ClassCastException.
    if (font == null)
    {
      // no header font configured: fall back to the header renderer's current font
      font = ((TableTreeHeaderCellRenderer)ivyRenderer).getFont();
    }
    if (font != null)
    {
      ivyRenderer.setOddRowFont(font);
    }
    // Column 0 is even, so the first column never receives the odd-column header values.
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
}
