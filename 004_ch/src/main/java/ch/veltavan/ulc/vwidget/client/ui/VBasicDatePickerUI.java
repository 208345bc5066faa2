package ch.veltavan.ulc.vwidget.client.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.plaf.basic.BasicDatePickerUI;

/**
 * Date picker UI that keeps the button which opens the month view popup, so that the picker can
 * hide it (e.g. while the picker is faded).
 */
public class VBasicDatePickerUI extends BasicDatePickerUI
{
  /** The button that opens the month view popup; read by the picker. */
  private JButton fPopupButton;

  public static ComponentUI createUI(@SuppressWarnings("unused") JComponent c)
  {
    return new VBasicDatePickerUI();
  }

  @Override
  protected JButton createPopupButton()
  {
    fPopupButton = super.createPopupButton();
    return fPopupButton;
  }
}
