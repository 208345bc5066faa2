/*
 * Styles table tree header cells with two styles only: a selection style and one style for every
 * other cell. The overridden odd-row and even-row setters write into the same three fields. Each
 * call resets font and colours, applies the chosen style's non-null values, then delegates to the
 * base header renderer and returns its component.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTableTree;
import com.solvozo.base.application.tabletree.DefaultTableTreeHeaderCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class TableTreeHeaderCellRenderer extends DefaultTableTreeHeaderCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 5272601842068014172L;

  private Color selectionForegroundColor;
  private Color selectionBackgroundColor;
  private Font selectionFont;

  /**
   * Shared by the odd and even setters, so the last call wins: setOddRowBackgroundColor(red)
   * followed by setEvenRowBackgroundColor(blue) leaves blue for every unselected cell.
   */
  private Color foregroundColor;
  private Color backgroundColor;
  private Font defaultFont;

  /**
   * No row parity applies here. Every unselected cell gets the same style.
   */
  @Override
  public IRendererComponent getTableTreeCellRendererComponent(ULCTableTree table, Object value, boolean isSelected,
      boolean hasFocus, boolean expanded, boolean leaf, Object node)
  {
    // Reset so a style from the previous cell does not remain where a field is null.
    this.setFont(null);
    this.setBackground(null);
    this.setForeground(null);
    if (isSelected)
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
    else
    {
      if (foregroundColor != null)
      {
        setForeground(foregroundColor);
      }

      if (backgroundColor != null)
      {
        setBackground(backgroundColor);
      }
      if (defaultFont != null)
      {
        setFont(defaultFont);
      }
    }
    // Delegated last, so anything the base sets after this point takes precedence over the style
    // above.
    return super.getTableTreeCellRendererComponent(table, value, isSelected, hasFocus, expanded, leaf, node);
  }

  public void setSelectionForegroundColor(Color color)
  {
    this.selectionForegroundColor = color;
  }

  public void setSelectionBackgroundColor(Color color)
  {
    this.selectionBackgroundColor = color;
  }

  /**
   * Writes to the same field as setEvenRowBackgroundColor.
   */
  @Override
  public void setOddRowBackgroundColor(Color color)
  {
    this.backgroundColor = color;
  }

  @Override
  public void setOddRowForegroundColor(Color color)
  {
    this.foregroundColor = color;
  }

  @Override
  public void setOddRowFont(Font font)
  {
    this.defaultFont = font;
  }

  @Override
  public void setSelectionFont(Font font)
  {
    this.selectionFont = font;
  }

  @Override
  public void setEvenRowBackgroundColor(Color color)
  {
    this.backgroundColor = color;
  }

  @Override
  public void setEvenRowFont(Font font)
  {
    this.defaultFont = font;
  }

  @Override
  public void setEvenRowForegroundColor(Color color)
  {
    this.foregroundColor = color;
  }

}
