/*
 * Renders each combo box entry on the server side. It clears the font and colors, lets the default
 * renderer fill them in, then applies either selection styling (look-and-feel selection colors
 * first, configured selection overrides on top) or alternating even/odd row styling. Last, it sets
 * an icon when the model given to setModel provides icons. Outside the visual editor, rendering
 * runs between pushing the combo box onto RichDialogMetaData and popping it in finally. The same
 * model answers tooltip requests and is the only attribute this class adds to copying, equality
 * and hashing.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.exec.modeladapter.IRichDialogComponentModel;
import ch.veltavan.ivy.richdialog.exec.restricted.RichDialogMetaData;
import ch.veltavan.ivy.richdialog.util.RichDialogUtil;
import ch.veltavan.ivy.richdialog.widgets.WidgetRenderingException;
import ch.veltavan.ivy.richdialog.widgets.components.ExceptionHelper;
import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.richdialog.widgets.components.models.IListIconProviderModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.ListListModel;
import ch.veltavan.ivy.richdialog.widgets.components.models.RecordsetListModel;
import ch.veltavan.ivy.ulc.client.UIYComboBoxCellRenderer;

import com.solvozo.base.application.ClientContext;
import com.solvozo.base.application.DefaultComboBoxCellRenderer;
import com.solvozo.base.application.IComboBoxModel;
import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCComboBox;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;
import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ICellComponent;

public class ComboBoxCellRenderer extends DefaultComboBoxCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 1L;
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
   * Set only through setModel or copyAttributes. It is used for icons and tooltips only when it
   * implements IListIconProviderModel.
   */
  private IComboBoxModel fModel;

  @Override
  public IRendererComponent getComboBoxCellRendererComponent(ULCComboBox comboBox, Object item, boolean isSelected,
          int row)
  {
    // Each push here is paired with the pop in finally, so the widget stack stays balanced even
    // when rendering throws. Both places test the same visual-editor condition and must stay in
    // step.
    if (!RichDialogUtil.isRunningInVisualEditor())
    {
      RichDialogMetaData.pushWidget(comboBox);
    }
    try
    {
      // The renderer instance is reused for every entry, so the previous entry's style must be
      // cleared before super runs. The null checks below also rely on this reset to tell whether
      // super set a color.
      setFont(null);
      setBackground(null);
      setForeground(null);
      super.getComboBoxCellRendererComponent(comboBox, item, isSelected, row);
      if (isSelected)
      {
        // A null foreground after super means the default renderer set none. In that case the
        // look-and-feel selection color is copied into a new Color built from its red, green and
        // blue parts.
        if (this.getForeground() == null)
        {// not set yet
          Color foreground = ClientContext.getColor("List.selectionForeground");
          if (foreground != null)
          {
            this.setForeground(new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue()));
          }
        }

        if (this.getBackground() == null)
        {// not set yet
          Color background = ClientContext.getColor("List.selectionBackground");
          if (background != null)
          {
            this.setBackground(new Color(background.getRed(), background.getGreen(), background.getBlue()));
          }
        }

      }
      // Configured selection styles come after the look-and-feel defaults so they override them. A
      // null attribute leaves the earlier value in place.
      if (isSelected)
      {
        if (selectionBackgroundColor != null)
        {
          this.setBackground(selectionBackgroundColor);
        }
        if (selectionForegroundColor != null)
        {
          this.setForeground(selectionForegroundColor);
        }
        if (selectionFont != null)
        {
          this.setFont(selectionFont);
        }
      }
      else
      {
        // Rows 0, 2 and 4 use the even styles, and rows 1 and 3 use the odd ones. A row of -1 also
        // gives -1 % 2 == -1 in Java, so it takes the odd branch.
        if ((row % 2) == 0)
        {
          if (evenRowForegroundColor != null)
          {
            this.setForeground(evenRowForegroundColor);
          }
          if (evenRowBackgroundColor != null)
          {
            this.setBackground(evenRowBackgroundColor);
          }
          if (evenRowFont != null)
          {
            this.setFont(evenRowFont);
          }
        }
        else
        {
          if (oddRowForegroundColor != null)
          {
            this.setForeground(oddRowForegroundColor);
          }
          if (oddRowBackgroundColor != null)
          {
            this.setBackground(oddRowBackgroundColor);
          }
          if (oddRowFont != null)
          {
            this.setFont(oddRowFont);
          }
        }
      }
      // Handle models that provide icons
      if (fModel instanceof IListIconProviderModel)
      {
        // Check if row is a valid index. If not, compute the row using the value.
        if (row == -1 && item != null)
        {
          // A row of -1 with an item means the index must be looked up from the value, and only
          // these two model types can do that. Any other icon-providing model throws
          // IllegalStateException, which still passes through the finally pop.
          if (fModel instanceof ListListModel)
          {
            row = ((ListListModel) fModel).getRowForValue(item);
          }
          else if (fModel instanceof RecordsetListModel)
          {
            row = ((RecordsetListModel) fModel).getRowForValue(item);
          }
          else
          {
            throw new IllegalStateException("Model type " + fModel.getClass().getName() + " not supported.");
          }
        }
        IListIconProviderModel iconProviderModel = (IListIconProviderModel) fModel;
        // The icon lookup uses the resolved row. It uses the original row when that was already
        // valid or when the item was null.
        ULCIcon icon = iconProviderModel.getIconAt(row);
        if (icon != null)
        {
          // A failure while setting the icon is reported through ExceptionHelper against this
          // combo box instead of aborting, so the renderer is still returned.
          try
          {
            setIcon(icon);
          }
          catch (Throwable e)
          {
            WidgetRenderingException exception = new WidgetRenderingException("Could not set icon at row " + row, e);
            ExceptionHelper.handleException(comboBox, "ComboBox cell rendering error", exception);
          }
        }
        else
        {
          // Clearing the icon keeps an icon from a previously rendered entry from showing on this
          // one.
          setIcon(null);
        }

      }
      else
      {
        // Models without icons still need the clear, for the same reason of reuse.
        setIcon(null);
      }

      return this;
    }
    finally
    {
      if (!RichDialogUtil.isRunningInVisualEditor())
      {
        RichDialogMetaData.popWidget();
      }
    }
  }

  @Override
  public void setSelectionForegroundColor(Color c)
  {
    selectionForegroundColor = c;
  }

  @Override
  public void setSelectionBackgroundColor(Color c)
  {
    selectionBackgroundColor = c;
  }

  @Override
  public void setEvenRowBackgroundColor(Color c)
  {
    evenRowBackgroundColor = c;
  }

  @Override
  public void setEvenRowForegroundColor(Color c)
  {
    evenRowForegroundColor = c;
  }

  @Override
  public void setOddRowBackgroundColor(Color c)
  {
    oddRowBackgroundColor = c;
  }

  @Override
  public void setOddRowForegroundColor(Color c)
  {
    oddRowForegroundColor = c;
  }

  @Override
  public void setOddRowFont(Font f)
  {
    oddRowFont = f;
  }

  @Override
  public void setEvenRowFont(Font f)
  {
    evenRowFont = f;
  }

  @Override
  public void setSelectionFont(Font f)
  {
    selectionFont = f;
  }

  public void setModel(IComboBoxModel model)
  {
    fModel = model;
  }

  protected String typeString()
  {
    // This type string refers to the client class by the name of UIYComboBoxCellRenderer.
    return UIYComboBoxCellRenderer.class.getName();
  }

  /**
   * Always sends exactly one toolTipResponse carrying a one-element array, whose entry is null
   * when the model provides no icons or the row is out of range. An icon-providing model must also
   * implement IRichDialogComponentModel, because its component is pushed as the current widget
   * around the lookup.
   */
  public void toolTipRequest(Integer row)
  {
    String toolTipString = null;
    if (fModel instanceof IListIconProviderModel)
    {
      // Only rows from 0 to size-1 are answered. With 3 entries, rows 0 to 2 get a tooltip, while
      // 3 or -1 send null.
      if (row < fModel.getSize() && row >= 0)
      {
        RichDialogMetaData.pushWidget(((IRichDialogComponentModel) fModel).getRichDialogComponent());
        try
        {
          toolTipString = ((IListIconProviderModel) fModel).getToolTipAt(row);
        }
        finally
        {
          RichDialogMetaData.popWidget();
        }
      }
    }
    invokeUI("toolTipResponse", new String[] { toolTipString });
  }

  /**
   * Default implementation that checks the type and then copies fModel from the given ComboBoxCellRenderer.
   */
  @Override
  public void copyAttributes(ICellComponent source)
  {
    super.copyAttributes(source);
    // A source of any other type throws ClassCastException. The model reference is shared with the
    // source, not duplicated.
    ComboBoxCellRenderer sourceLabel = (ComboBoxCellRenderer) source;
    this.setModel(sourceLabel.fModel);
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    // Renderers of a different type are never equal. Otherwise equality needs both the base
    // attributes and the models to match.
    if (!(component instanceof ComboBoxCellRenderer))
    {
      return false;
    }
    ComboBoxCellRenderer other = (ComboBoxCellRenderer) component;
    if (super.areAttributesEqual(component) && equals(this.fModel, other.fModel))
    {
      return true;
    }
    return false;
  }

  @Override
  public int attributesHashCode()
  {
    // Combines the base hash and the model hash with the usual 17/31 scheme, and a null model
    // contributes 0. For example, with base hash 5 and no model: 31*17+5 = 532, then 31*532+0 =
    // 16492.
    int result = 17;
    result = 31 * result + super.attributesHashCode();
    result = 31 * result + ((fModel == null) ? 0 : fModel.hashCode());
    return result;
  }
}
