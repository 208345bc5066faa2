/*
 * Renders table tree cells through the base renderer and overrides the background, foreground and
 * font only for selected cells. The even/odd row setters are accepted but ignored. Because one
 * instance renders every cell, each value it replaces is remembered and put back at the start of
 * the next call, before the base rendering runs. The model passed to the constructor is kept and
 * exposed to subclasses through getTableModel.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;
import ch.veltavan.ivy.ulc.server.ULCYDefaultTableTreeCellRenderer;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.tabletree.ITableTreeModel;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Renderer for table tree cells that applies Ivy-specific selection styles to the component.
 */
@SuppressWarnings("unchecked")
public class DefaultIvyTableTreeCellRenderer extends ULCYDefaultTableTreeCellRenderer implements
        IIvyStyleableCellRenderer
{

  private static final long serialVersionUID = 5272601842068014172L;

  private Color selectionForegroundColor;

  private Color selectionBackgroundColor;

  private Font selectionFont;

  /**
   * Must not be null when the renderer is built, which is checked only when assertions are
   * enabled.
   */
  private ITableTreeModel fTableModel;

  /**
   * These hold the values replaced during the last selected render. Null means there is nothing to
   * restore.
   */
  private Color fOriginalBackground = null;
  private Color fOriginalForeground;
  private Font fOriginalFont;

  public DefaultIvyTableTreeCellRenderer(ITableTreeModel model)
  {
    assert (model != null) : "Parameter model must not be null";
    fTableModel = model;
  }

  @Override
  public IRendererComponent getTableTreeCellRendererComponent(ULCTableTree tableTree, Object value,
          boolean isSelected, boolean hasFocus, boolean expanded,
          boolean leaf, Object node)
  {
    // Restoring happens before super so that it works from the renderer's own baseline. For
    // example, a selected cell with a red selection background over white saves white and sets
    // red; the next call restores white and clears the saved field.
    if (fOriginalBackground != null)
    {
      setBackground(fOriginalBackground);
      fOriginalBackground = null;
    }
    if (fOriginalForeground != null)
    {
      setForeground(fOriginalForeground);
      fOriginalForeground = null;
    }
    if (fOriginalFont != null)
    {
      setFont(fOriginalFont);
      fOriginalFont = null;
    }

    super.getTableTreeCellRendererComponent(tableTree, value, isSelected, hasFocus, expanded,
            leaf, node);

    Color bg = null;
    Color fg = null;
    Font font = null;

    // Unselected cells keep all three values null, so they get only the base rendering.
    if (isSelected)
    {
      bg = selectionBackgroundColor;
      fg = selectionForegroundColor;
      font = selectionFont;
    }

    if (bg != null)
    {
      fOriginalBackground = this.getBackground();
      this.setBackground(bg);
      // Opacity is switched on so the selection background is actually painted.
      this.setOpaque(true);
    }
    if (fg != null)
    {
      fOriginalForeground = this.getForeground();
      this.setForeground(fg);
    }
    if (font != null)
    {
      fOriginalFont = this.getFont();
      this.setFont(font);
    }

    // Remove any icon left over from a previous rendering
    this.setIcon(null);

    return this;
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

  /**
   * Row parity styling does not apply to this renderer, so all even/odd setters store nothing.
   */
  @Override
  public void setEvenRowBackgroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setEvenRowForegroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowBackgroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowForegroundColor(Color c)
  {
    // do nothing
  }

  @Override
  public void setOddRowFont(Font f)
  {
    //do nothing
  }

  @Override
  public void setEvenRowFont(Font f)
  {
    // do nothing
  }

  @Override
  public void setSelectionFont(Font f)
  {
    selectionFont = f;
  }

  protected ITableTreeModel getTableModel()
  {
    return fTableModel;
  }

}
