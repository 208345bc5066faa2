/*
 * Styles table header cells from optional selection, even-row and odd-row colours and fonts.
 * Unlike the list renderer, the style is set before delegating to the base header renderer, and
 * that call's result is returned. Anything the base sets after this point therefore takes
 * precedence. Each call first clears font and colours so the previous cell's style does not carry
 * over.
 */
package ch.veltavan.ivy.richdialog.widgets.components.renderers;

import ch.veltavan.ivy.richdialog.widgets.components.customrenderers.IIvyStyleableCellRenderer;

import com.solvozo.base.application.IRendererComponent;
import com.solvozo.base.application.ULCTable;
import com.solvozo.base.application.table.DefaultTableHeaderCellRenderer;
import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

public class TableHeaderCellRenderer extends DefaultTableHeaderCellRenderer implements IIvyStyleableCellRenderer
{
  private static final long serialVersionUID = 5272601842068014172L;

  /**
   * Selection style, used whenever the cell is selected. Null fields leave the cleared value.
   */
  private Color selectionForegroundColor;
  private Color selectionBackgroundColor;
  private Font selectionFont;

  /**
   * Style for unselected cells whose row divides by two, such as rows 0 and 2.
   */
  private Color evenRowForegroundColor;
  private Color evenRowBackgroundColor;
  private Font evenRowFont;

  /**
   * Style for unselected cells with an odd row, such as rows 1 and 3.
   */
  private Color oddRowForegroundColor;

  private Color oddRowBackgroundColor;

  private Font oddRowFont;

  /**
   * Selection is checked first, then the parity of the row argument: an unselected row 2 gets the
   * even style, an unselected row 3 the odd style.
   */
  @Override
  public IRendererComponent getTableCellRendererComponent(ULCTable table, Object value, boolean isSelected, boolean hasFocus, int row)
  {
    // Reset because one instance serves every header cell, and the last cell's style would
    // otherwise remain wherever a style field is null.
    this.setFont(null);
    this.setBackground(null);
    this.setForeground(null);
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
    // Delegated last, and its component is returned instead of this.
    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row);
  }

  /**
   * Sets only the odd-row values that are non-null.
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

  /**
   * Sets only the even-row values that are non-null.
   */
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
   * Sets only the selection values that are non-null.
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

}
