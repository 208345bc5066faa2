package ch.veltavan.ivy.richdialog.exec.display;

/**
 *
 * Display listener interface.
 * Use this interface when you need to be notified whenever
 * the display (or one of its descendents) is loaded with new panels or unloads them.
 *
 */
public interface IDisplayListener
{
  /**
   * This method gets called when there is an UNLOAD or LOAD event in
   * this box or one of the descendant boxes.
   * @param event
   */
  void displayChanged(DisplayEvent event);
}
