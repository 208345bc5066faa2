package ch.veltavan.ivy.richdialog.exec.display;

import ch.veltavan.ivy.richdialog.exec.panel.IRichDialogPanel;

/**
 *
 * Root panel display
 *
 */
public interface IRootPanelDisplay extends IPanelDisplay
{
  /**
   * @return API
   */
  IRootPanelDisplayAPI getRootPanelDisplayAPI();

  /**
   * Returns the RDPanel instance which is the ulc root of this structure
   * @return RDPanel which is the ulc root of the display structure
   */
  IRichDialogPanel getRichDialogPanel();

  /** Returns the unique id of this root
   * @return root id
   */
  String getRootId();

}
