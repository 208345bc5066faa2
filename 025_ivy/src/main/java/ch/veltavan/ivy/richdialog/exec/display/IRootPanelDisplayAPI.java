package ch.veltavan.ivy.richdialog.exec.display;

/**
 * Root of a display tree; its window display is found recursively and may be null.
 */
public interface IRootPanelDisplayAPI extends IPanelDisplayAPI
{
  /**
   * Returns the WindowDisplay that contains this instance (recursive)
   * @return window display or null
   */
  IWindowDisplay getWindowDisplay();

  /**
   * Returns an id which is unique for each request
   * @return request id
   */
  String getRequestId();
}
