package ch.veltavan.ivy.richdialog.exec.display;

/**
 *
 * Display representing a window
 *
 */
public interface IWindowDisplay
{
  /**
   * Gives access to the window API, which looks up root panel displays by root id.
   */
  IWindowDisplayAPI getWindowDisplayAPI();
}
