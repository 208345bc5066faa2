package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.richdialog.widgets.components.ModelConfigurationProps;
import ch.veltavan.ivy.richdialog.widgets.components.renderers.internal.TableCellRendererImpl;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import com.solvozo.base.application.IEditorComponent;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.ITableCellEditor;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Wrapper class used to set the Table look and feel of Editor components.
 * <p>
 * This class wraps a <code>ITableCellEditor</code> instance.
 * </p>
 * 
 * <p>
 * This special CellEditor is only for the ivy system.
 * </p>
 */
public class RTableEditorWrapper implements ITableCellEditor, IIvyStyleableCellEditor
{
  private Color selectionForegroundColor;
  private Color selectionBackgroundColor;
  private Font selectionFont;

  private Color evenRowForegroundColor;
  private Color evenRowBackgroundColor;
  private Font evenRowFont;

  private Color oddRowForegroundColor;
  private Color oddRowBackgroundColor;
  private Font oddRowFont;

  private ITableCellEditor fCellEditor;

  private boolean initialized = false;

  private Font fOriginFont;
  private Color fOriginForeground;
  private Color fOriginBackground;
  private boolean fOriginOpaque;

  private TableCellRendererImpl fTableCellRendererImpl;

  private int fColumnIndex;
  private IIvyScriptEngine fEngine;
  private ModelConfigurationProps fModelConfiguration;
  private int fColumnCount;
  private int fRowCount;

  /**
   * Constructor
   * 
   * @param cellEditor The cell editor to use
   * @param columnIndex The column index
   * @param project current Ivy-Project
   * @param modelConfiguration The configuration of the model catalog
   * @param rowCount The number of rows
   * @param columnCount The number of columns
   */
  public RTableEditorWrapper(ITableCellEditor cellEditor, int columnIndex, IIvyProject project,
      ModelConfigurationProps modelConfiguration, int rowCount, int columnCount)
  {
    fCellEditor = cellEditor;

    // getTableCellEditorComponent casts the wrapped editor to IEditorComponent, so anything else
    // is rejected here rather than failing later at paint time.
    if (!(cellEditor instanceof IEditorComponent))
    {
      throw new IllegalArgumentException("The parameter component must be a IEditorComponent");
    }

    if (modelConfiguration == null)
    {
      throw new IllegalArgumentException("Parameter modelConfiguration must not be null");
    }

    if (columnIndex < 0)
    {
      throw new IllegalArgumentException("Parameter columnIndex must not be negative");
    }

    if (rowCount < 0)
    {
      throw new IllegalArgumentException("Parameter rowCount must not be negative");
    }

    if (columnCount < 0)
    {
      throw new IllegalArgumentException("Parameter columnCount must not be negative");
    }

    this.fColumnIndex = columnIndex;
    // The project must not be null. The engine check below runs only when assertions are enabled.
    this.fEngine = project.getIvyScriptEngine();
    assert this.fEngine != null : "Field fEngine must not be null.";
    this.fModelConfiguration = modelConfiguration;
    this.fColumnCount = columnCount;
    this.fRowCount = rowCount;
    fTableCellRendererImpl = new TableCellRendererImpl();

  }

  /**
   * Returns the component used for drawing the cell. This method is used to configure the renderer appropriately
   * before drawing.
   */
  public IEditorComponent getTableCellEditorComponent(ULCTable table, Object value, int row)
  {
    // Only boolean cell widgets are styled. Any other editor is returned unchanged, and its own
    // getTableCellEditorComponent is never called, so table, value and row have no effect on it.
    if (!(fCellEditor instanceof RBooleanCellWidget))
    {
      return (IEditorComponent) fCellEditor;
    }

    // An editing cell is always styled with the selection colours and font, whatever its row.
    boolean isSelected = true;
    IEditorComponent tableCellEditorComponent = fCellEditor.getTableCellEditorComponent(table, value, row);
    if (tableCellEditorComponent instanceof ULCComponent)
    {
      ULCComponent cellEditorComponent = (ULCComponent) tableCellEditorComponent;
      // The order matters. Clear the last per-cell override, restore the original look, apply the
      // selection style, then apply the per-cell style last so it wins.
      fTableCellRendererImpl.resetSpecificCellOverride(cellEditorComponent);

      // Restores the first recorded look so a style set for an earlier row does not leak into this
      // one.
      init(cellEditorComponent);

      Color background = null;
      Color foreground = null;
      Font font = null;
      if (isSelected)
      {
        background = selectionBackgroundColor;
        foreground = selectionForegroundColor;
        font = selectionFont;
      }
      else if (row % 2 == 0)
      {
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

      // A null style keeps the restored original. A background only shows on an opaque component,
      // so opacity is forced on together with it.
      if (background != null)
      {
        cellEditorComponent.setBackground(background);
        cellEditorComponent.setOpaque(true);
      }

      if (foreground != null)
      {
        cellEditorComponent.setForeground(foreground);
      }

      if (font != null)
      {
        cellEditorComponent.setFont(font);
      }

      // Per-cell styles and icons are looked up by model row. Once the table is sorted, view row 0
      // may be model row 5.
      int realRow = table.convertRowIndexToModel(row);
      // If it is needed, override the style
      fTableCellRendererImpl.applySpecificCellStyle(table, cellEditorComponent, this.fModelConfiguration,
          this.fEngine, this.fColumnCount, this.fRowCount, this.fColumnIndex, realRow, null, isSelected);
      if (RendererUtils.supportsIcons(cellEditorComponent))
      {
        RendererUtils.applyIcon(cellEditorComponent,
            RendererUtils.computeIcon(cellEditorComponent, table, fColumnIndex, realRow));
      }
      return (IEditorComponent) fCellEditor;
    }
    else
    {
      // Raised for every edit when the boolean widget hands back a component that is not a
      // ULCComponent.
      throw new IllegalStateException("The cell editor must be a ULCComponent but was "
          + tableCellEditorComponent);
    }
  }

  /**
   * The first call records the component's current look as the original and restores nothing.
   * Every later call puts that recorded look back before new styles are applied.
   */
  private void init(ULCComponent ulcComponent)
  {
    if (!initialized)
    {
      this.fOriginBackground = ulcComponent.getBackground();
      this.fOriginForeground = ulcComponent.getForeground();
      this.fOriginFont = ulcComponent.getFont();
      this.fOriginOpaque = ulcComponent.isOpaque();
      initialized = true;
    }
    else
    {
      ulcComponent.setBackground(fOriginBackground);
      ulcComponent.setForeground(fOriginForeground);
      ulcComponent.setFont(fOriginFont);
      ulcComponent.setOpaque(fOriginOpaque);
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

  /**
   * The renderer wrapper uses this to reach an ICellWidgetTranslator and look up static icons.
   */
  public ITableCellEditor getWrappedEditor()
  {
    return this.fCellEditor;
  }

}
