/*
 * Declares setters through which a table cell renderer or editor receives colors and fonts for
 * three row states: selected rows, even rows and odd rows.
 */
package ch.veltavan.ivy.richdialog.widgets.components.customrenderers;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

/**
 * Extend this interface in your (renderer) component that you would like to update styles.
 *
 */
public interface IIvyStyleableCellRenderer{
  public void setSelectionForegroundColor(Color newColor);
  public void setSelectionBackgroundColor(Color newColor);
  public void setSelectionFont(Font newFont);
  /**
   * The even and odd row setters allow alternating row stripes, each with its own background,
   * foreground and font.
   */
  public void setEvenRowBackgroundColor(Color newColor);
  public void setEvenRowForegroundColor(Color newColor);
  public void setEvenRowFont(Font newFont);
  public void setOddRowBackgroundColor(Color newColor);
  public void setOddRowForegroundColor(Color newColor);
  public void setOddRowFont(Font newFont);
}
