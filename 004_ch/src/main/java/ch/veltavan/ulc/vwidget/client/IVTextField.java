package ch.veltavan.ulc.vwidget.client;

import javax.swing.JPanel;

/**
 * A text field of a UIVTextField that can show icons at its leading and trailing side.
 */
public interface IVTextField
{
  /**
   * Recomputes the areas of the leading and trailing icons, e.g. after an icon changed.
   */
  void updateIconAreas();

  /**
   * @return the client half of the widget this field belongs to
   */
  UIVTextField getUIComponent();

  /**
   * @return the panel that holds the leading icon
   */
  JPanel getLeadingPanel();

  /**
   * @return the panel that holds the trailing icon
   */
  JPanel getTrailingPanel();
}
