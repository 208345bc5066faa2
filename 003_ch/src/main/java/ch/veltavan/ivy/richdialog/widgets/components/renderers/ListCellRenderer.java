/*
 * Renders each list entry with colours and a font chosen by its state: a selected row takes the
 * selection style, and other rows take the even or odd style by index. Any style field left null
 * keeps whatever the reset and the base renderer produced. The same instance is returned for every
 * cell, so font, colours, icon and tooltip are cleared or overwritten on each call and nothing
 * carries over from the previous cell. Icons and tooltips come only from a model given through
 * setModel that also implements IListIconProviderModel.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.models.IListIconProviderModel;
import ch.veltavan.ivy.ulc.client.UIYListCellRenderer;

import com.solvozo.base.application.DefaultListCellRenderer;
import com.solvozo.base.application.IListModel;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCList;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;

public class ListCellRenderer extends DefaultListCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 1L;

  /**
   * Style for any selected row. Each of the nine style fields is optional; null means the base
   * renderer's value is kept.
   */
  private Color selectionForegroundColor;
  private Color selectionBackgroundColor;
  private Font selectionFont;

  /**
   * Style for unselected rows whose index divides by two, such as rows 0, 2 and 4.
   */
  private Color evenRowForegroundColor;
  private Color evenRowBackgroundColor;
  private Font evenRowFont;

  /**
   * Style for unselected rows with an odd index, such as rows 1, 3 and 5.
   */
  private Color oddRowForegroundColor;
  private Color oddRowBackgroundColor;
  private Font oddRowFont;

  // if this model is set, the properties of the icon provider will be used for
  // rendering
  private IListModel fModel;

  /**
   * Selection wins over parity, so a selected row 4 gets the selection style rather than the even
   * style.
   */
  @SuppressWarnings("unused")
  @Override
  public IRendererComponent getListCellRendererComponent(ULCList list, Object value, boolean isSelected, boolean hasFocus, int row)
  {
    // Cleared first because this one instance draws every cell, and the previous cell's font and
    // colours would otherwise survive into this one.
    this.setFont(null);
    this.setBackground(null);
    this.setForeground(null);
    // Runs before the decoration so the row style set below overrides what the base applies. Its
    // return value is ignored because this instance is returned.
    super.getListCellRendererComponent(list, value, isSelected, hasFocus, row);
    if (isSelected)
    {
      decorateCellInSelectedRow();
    }
    else if (row % 2 == 0)
    {
      decorateCellInEvenRow();
    }
    else
    {
      decorateCellInOddRow();
    }
    // Icons are looked up by the row index passed in. Without a provider model, or when the
    // provider has no icon for that row, the icon is cleared so an earlier row's icon is not
    // reused.
    if (fModel instanceof IListIconProviderModel)
    {
      IListIconProviderModel iconProviderModel = (IListIconProviderModel) fModel;
      ULCIcon iconAt = null;
      if ((iconAt = iconProviderModel.getIconAt(row)) != null)
      {
        try
        {
          this.setIcon(iconAt);
        }
        catch (Throwable ex)
        {
          WidgetRenderingException exception = new WidgetRenderingException("Could not set icon at row " + row, ex);
          ExceptionHelper.handleException(list, "List cell rendering error", exception);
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
    String toolTipText = null;
    // Tooltips use the same provider model as icons; any other model, or a null tooltip, leaves
    // the value null.
    if(fModel instanceof IListIconProviderModel)
    {
      String toolTip = ((IListIconProviderModel) fModel).getToolTipAt(row);
      if(toolTip != null)
      {
        toolTipText = toolTip;
      }
    }
    this.setToolTipText(toolTipText); //explicit set null in order to eliminate tooltip remnants
    return this;
  }

  /**
   * Applies only the odd-row values that are set. A null field keeps the value left by the reset
   * and the base renderer.
   */
  private void decorateCellInOddRow()
  {
    if (oddRowForegroundColor != null)
    {
      setForeground(oddRowForegroundColor);
    }
    if (oddRowBackgroundColor != null)
    {
      setBackground(oddRowBackgroundColor);
    }
    if (oddRowFont != null)
    {
      setFont(oddRowFont);
    }
  }

  private void decorateCellInEvenRow()
  {
    if (evenRowForegroundColor != null)
    {
      setForeground(evenRowForegroundColor);
    }
    if (evenRowBackgroundColor != null)
    {
      setBackground(evenRowBackgroundColor);
    }
    if (evenRowFont != null)
    {
      setFont(evenRowFont);
    }
  }

  /**
   * Same pattern as the row styles, applied in place of them whenever the cell is selected.
   */
  private void decorateCellInSelectedRow()
  {
    if (selectionBackgroundColor != null)
    {
      setBackground(selectionBackgroundColor);
    }

    if (selectionForegroundColor != null)
    {
      setForeground(selectionForegroundColor);
    }
    if (selectionFont != null)
    {
      setFont(selectionFont);
    }
  }

  /**
   * Reports the fully qualified name of UIYListCellRenderer, not of this class.
   */
  protected String typeString()
  {
    return UIYListCellRenderer.class.getName();
  }

  public void setSelectionForegroundColor(Color color)
  {
    this.selectionForegroundColor = color;
  }

  public void setSelectionBackgroundColor(Color color)
  {
    this.selectionBackgroundColor = color;
  }

  public void setEvenRowBackgroundColor(Color color)
  {
    this.evenRowBackgroundColor = color;
  }

  public void setEvenRowForegroundColor(Color color)
  {
    this.evenRowForegroundColor = color;
  }

  public void setOddRowBackgroundColor(Color color)
  {
    this.oddRowBackgroundColor = color;
  }

  public void setOddRowForegroundColor(Color color)
  {
    this.oddRowForegroundColor = color;
  }

  public void setOddRowFont(Font font)
  {
    this.oddRowFont = font;
  }

  public void setEvenRowFont(Font font)
  {
    this.evenRowFont = font;
  }

  public void setSelectionFont(Font font)
  {
    this.selectionFont = font;
  }

  /**
   * This model is separate from the list passed in at render time. A null model, or one that does
   * not implement IListIconProviderModel, turns icons and tooltips off.
   */
  public void setModel(IListModel model)
  {
    fModel = model;
  }

}
