package ch.veltavan.ivy.richdialog.exec.panel;

import ch.veltavan.ivy.richdialog.exec.display.IPanelDisplay;
import ch.veltavan.ivy.richdialog.exec.restricted.IRichDialogBroadcastListener;
import ch.veltavan.ivy.scripting.objects.Tuple;

/**
 * This interface must be implemented to create a "pure/binary" rich dialog panel.
 *
 */
public interface IBinaryRichDialogPanel
  extends IRichDialogPanel, IRichDialogBroadcastListener
{

  /**
   * If the panel is started then this method is called.
   */
  void start();

  /**
   * When the panel is finished, this method is called.
   * @return the tuple to return
   */
  Tuple finish();

  /**
   * This method is called immediately before the rich dialog display is opened.
   *
   * @param parentDisplay
   *          reference to the display where the rich dialog is shown.
   */
  void load(IPanelDisplay parentDisplay);

  /**
   * This method is called at the moment when a rich dialog is closing.
   *
   * @param display
   *          the display the rich dialog is unloaded from
   */
  void unload(IPanelDisplay display);

}
