/*
 * Decorates a delegate table cell renderer with table-wide styling, then per-cell styling and an
 * icon. Each render call lets the delegate build the component, clears the previous specific
 * override, restores cached default styles for the current selection state, layers selection or
 * even/odd row colours and fonts on top, applies script-driven cell styles by model row, and
 * finally sets an icon. The cached defaults are captured lazily from a fresh
 * DefaultIvyTableCellRenderer, separately for selected and unselected cells. Icons come first from
 * a translator wrapped by this column's RTableEditorWrapper, and otherwise from RendererUtils.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.models.IvyAbstractTableModel;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.DefaultIvyTableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.internal.TableCellRendererImpl;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.table.ITableCellRenderer;
import com.solvozo.base.application.table.ITableModel;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;

public class RTableRendererWrapper implements ITableCellRenderer, IIvyStyleableCellRenderer
{
  /**
   * Style fields are optional; a null value leaves the restored default in place rather than
   * clearing it.
   */
  private Color selectionForegroundColor;
  private Color selectionBackgroundColor;
  private Font selectionFont;

  private Color evenRowForegroundColor;
  private Color evenRowBackgroundColor;
  private Font evenRowFont;

  private Color oddRowForegroundColor;
  private Color oddRowBackgroundColor;
  private Font oddRowFont;

  /**
   * Delegate that produces the component; it is called on every render.
   */
  private ITableCellRenderer fRenderer;

  /**
   * Two flags because selected and unselected cells have different defaults, and each set is
   * captured the first time that state is rendered.
   */
  private boolean initializedNotSelected = false;
  private boolean initializedIsSelected = false;

  private Font fOriginFont;
  private Color fOriginForeground;
  private Color fOriginBackground;
  private boolean fOriginOpaque;

  private Font fOriginFontSelected;
  private Color fOriginForegroundSelected;
  private Color fOriginBackgroundSelected;
  private boolean fOriginOpaqueSelected;

  private TableCellRendererImpl fTableCellRendererImpl;

  /**
   * Used as a model column index: it is converted to a view index for the column model and passed
   * directly to getRawValueAt.
   */
  private int fColumnIndex;
  private IIvyScriptEngine fEngine;
  private ModelConfigurationProps fModelConfiguration;
  private int fColumnCount;
  private int fRowCount;

  public RTableRendererWrapper(ITableCellRenderer renderer, int columnIndex, IIvyProject project,
      ModelConfigurationProps modelConfiguration, int rowCount, int columnCount)
  {
    this.fRenderer = renderer;
    this.fColumnIndex = columnIndex;
    // The project must be non-null here; the script engine is fetched once and reused for every
    // cell style evaluation.
    this.fEngine = project.getIvyScriptEngine();
    this.fModelConfiguration = modelConfiguration;
    this.fColumnCount = columnCount;
    this.fRowCount = rowCount;

    fTableCellRendererImpl = new TableCellRendererImpl();
  }

  /**
   * Returns the component used for drawing the cell. This method is used to configure the renderer appropriately
   * before drawing.
   */
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected,
      boolean hasFocus, int row)
  {
    // The delegate runs first so it can set its own content and look; everything below overrides
    // on top of that.
    IRendererComponent tableCellRendererComponent = fRenderer.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row);

    // Runs before the default restore so that a style override applied for an earlier cell is
    // cleared before this cell is styled.
    fTableCellRendererImpl.resetSpecificCellOverride((ULCComponent) tableCellRendererComponent);

    // The delegate must return a ULCComponent, otherwise this cast throws ClassCastException.
    ULCComponent ulcComponent = (ULCComponent) tableCellRendererComponent;
    init(ulcComponent, table, value, isSelected);

    Color background = null;
    Color foreground = null;
    Font font = null;
    // Selection takes precedence over striping: a selected odd row uses only the selection styles.
    if (isSelected)
    {
      background = selectionBackgroundColor;
      foreground = selectionForegroundColor;
      font = selectionFont;
    }
    else if (row % 2 == 0)
    {
      // Parity uses the view row, so striping follows the displayed order: view row 0 is even and
      // view row 1 is odd, whatever the model rows are.
      background = evenRowBackgroundColor;
      foreground = evenRowForegroundColor;
      font = evenRowFont;
    }
    else
    {
      background = oddRowBackgroundColor;
      foreground = oddRowForegroundColor;
      font = oddRowFont;
    }

    // Setting a background also forces opacity, since a non-opaque component would not paint the
    // colour.
    if (background != null)
    {
      ulcComponent.setBackground(background);
      ulcComponent.setOpaque(true);
    }

    if (foreground != null)
    {
      ulcComponent.setForeground(foreground);
    }

    if (font != null)
    {
      ulcComponent.setFont(font);
    }

    // Style scripts and icon lookup address model data, so a sorted or filtered view row must be
    // mapped; view row 0 may be model row 5.
    int modelRowIndex = table.convertRowIndexToModel(row);
    // If it is needed, override the style
    fTableCellRendererImpl.applySpecificCellStyle(table, (ULCComponent) tableCellRendererComponent,
        fModelConfiguration, fEngine, fColumnCount, fRowCount, fColumnIndex, modelRowIndex, null, isSelected);
    // Icons are only set on components that can show them; the others keep whatever icon state
    // they had.
    if (RendererUtils.supportsIcons(ulcComponent))
    {
      applyIconToCell(table, ulcComponent, modelRowIndex);
    }
    return tableCellRendererComponent;
  }

  private void applyIconToCell(ULCTable table, ULCComponent ulcComponent, int modelRowIndex)
  {
    ULCIcon icon = null;
    // The column model is indexed by view column, so the model column index is converted before
    // looking up the editor.
    int viewColumnIndex = table.convertColumnIndexToView(fColumnIndex);
    // try to get static icon for key
    ITableCellEditor cellEditor = table.getColumnModel().getColumn(viewColumnIndex).getCellEditor();
    if (cellEditor != null && cellEditor instanceof RTableEditorWrapper)
    {
      RTableEditorWrapper wrapper = (RTableEditorWrapper) cellEditor;
      // A static icon is only available when the editor wraps an ICellWidgetTranslator that maps
      // raw cell values to icons.
      if (wrapper.getWrappedEditor() instanceof ICellWidgetTranslator)
      {
        ICellWidgetTranslator translator = (ICellWidgetTranslator) wrapper.getWrappedEditor();
        ITableModel tableModel = table.getModel();
        if (tableModel instanceof IvyAbstractTableModel)
        {
          IvyAbstractTableModel ivyTableModel = (IvyAbstractTableModel) tableModel;
          // The raw model value is used as the key, not the rendered value.
          Object cellValue = ivyTableModel.getRawValueAt(modelRowIndex, fColumnIndex,
              ivyTableModel.getIvyScriptClassRepository());
          // A null cell value skips the translator, so the computed icon is used instead.
          if (cellValue != null)
          {
            icon = translator.getIconForKey(cellValue);
          }
        }
      }
    }
    // if no static icon exists, try to get property icon
    if (icon == null)
    {
      // The computed icon is used when there is no translator or the translator had no icon for
      // the key.
      icon = RendererUtils.computeIcon(ulcComponent, table, fColumnIndex, modelRowIndex);
    }
    RendererUtils.applyIcon(ulcComponent, icon);
  }

  /**
   * On first use per selection state, remembers the styles of a default cell renderer component; afterwards
   * restores these styles on the given component.
   */
  private void init(ULCComponent ulcComponent, ULCTable table, Object value, boolean isSelected)
  {
    if (isSelected)
    {
      if (!initializedIsSelected)
      {
        // The reference renderer is called with hasFocus false and row 0, so the captured defaults
        // are those of an unfocused cell.
        DefaultIvyTableCellRenderer cellRenderer = new DefaultIvyTableCellRenderer();
        ULCComponent tableCellRendererComponent = (ULCComponent) cellRenderer.getTableCellRendererComponent(
            table, value, isSelected, false, 0);
        this.fOriginBackgroundSelected = tableCellRendererComponent.getBackground();
        this.fOriginForegroundSelected = tableCellRendererComponent.getForeground();
        this.fOriginFontSelected = tableCellRendererComponent.getFont();
        this.fOriginOpaqueSelected = tableCellRendererComponent.isOpaque();
        // On this first call for a state the defaults are only recorded and are not applied to
        // ulcComponent.
        initializedIsSelected = true;
      }
      else
      {
        // Restoring resets the row styles and overrides left by the previous cell on this
        // component before new ones are applied.
        ulcComponent.setBackground(fOriginBackgroundSelected);
        ulcComponent.setForeground(fOriginForegroundSelected);
        ulcComponent.setFont(fOriginFontSelected);
        ulcComponent.setOpaque(fOriginOpaqueSelected);
      }
    }
    else
    {
      if (!initializedNotSelected)
      {
        DefaultIvyTableCellRenderer cellRenderer = new DefaultIvyTableCellRenderer();
        ULCComponent tableCellRendererComponent = (ULCComponent) cellRenderer.getTableCellRendererComponent(
            table, value, isSelected, false, 0);
        this.fOriginBackground = tableCellRendererComponent.getBackground();
        this.fOriginForeground = tableCellRendererComponent.getForeground();
        this.fOriginFont = tableCellRendererComponent.getFont();
        this.fOriginOpaque = tableCellRendererComponent.isOpaque();
        initializedNotSelected = true;
      }
      else
      {
        ulcComponent.setBackground(fOriginBackground);
        ulcComponent.setForeground(fOriginForeground);
        ulcComponent.setFont(fOriginFont);
        ulcComponent.setOpaque(fOriginOpaque);
      }
    }
  }

  /**
   * @param color the selectionForegroundColor to set
   */
  public void setSelectionForegroundColor(Color color)
  {
    this.selectionForegroundColor = color;
  }

  /**
   * @param color the selectionBackgroundColor to set
   */
  public void setSelectionBackgroundColor(Color color)
  {
    this.selectionBackgroundColor = color;
  }

  /**
   * @param color the evenRowBackgroundColor to set
   */
  public void setEvenRowBackgroundColor(Color color)
  {
    this.evenRowBackgroundColor = color;
  }

  /**
   * @param color the evenRowForegroundColor to set
   */
  public void setEvenRowForegroundColor(Color color)
  {
    this.evenRowForegroundColor = color;
  }

  /**
   * @param color the oddRowBackgroundColor to set
   */
  public void setOddRowBackgroundColor(Color color)
  {
    this.oddRowBackgroundColor = color;
  }

  /**
   * @param color the oddRowForegroundColor to set
   */
  public void setOddRowForegroundColor(Color color)
  {
    this.oddRowForegroundColor = color;
  }

  /**
   * @param font the oddRowFont to set
   */
  public void setOddRowFont(Font font)
  {
    this.oddRowFont = font;
  }

  /**
   * @param font the evenRowFont to set
   */
  public void setEvenRowFont(Font font)
  {
    this.evenRowFont = font;
  }

  /**
   * @param font the selectionFont to set
   */
  public void setSelectionFont(Font font)
  {
    this.selectionFont = font;
  }
}
