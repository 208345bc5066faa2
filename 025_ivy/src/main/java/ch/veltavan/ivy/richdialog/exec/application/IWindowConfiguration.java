package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.anything.Anything;
import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * Immutable read access to a window configuration.
 * <p>
 * The main attributes of a window are:
 * <ul>
 * <li>size (width, height)</li>
 * <li>title</li>
 * <li>behavior</li>
 * </ul>
 * </p>
 */
@PublicAPI
public interface IWindowConfiguration
{

  /**
   * The title which will be displayed on top of the window.
   *
   * @return the title
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getTitle();

  /**
   * The width of the window
   *
   * @return the width of the window in pixel
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  int getWidth();

  /**
   * The height of the window
   *
   * @return the height of the window in pixel
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  int getHeight();

  /**
   * Each window can be resizable or not
   *
   * @return <code>true</code>, if the window is resizable
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  boolean isResizable();

  /**
   * Each window can be positioned centered
   *
   * @return <code>true</code>, if the window should be displayed
   * in the middle of the screen
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  boolean isCentered();

  /**
   * Each window can be maximized when it is opened.
   *
   * @return <code>true</code>, if the window is maximized
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  boolean isMaximized();

  /**
   * Whether the window is closed after its last rich dialog.
   *
   * @return <code>true</code>, if the window should be closed after last contained rich dialog.
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  boolean doCloseAfterLastRd();

  /**
   * Path to an HTML page that should be loaded as an applet after opening the window.
   *
   * @return <code>null</code> in usually cases and the path of the HTML page to load (e.g. "TestApplet.html")
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getAppletPageUri();

  /**
   * Hidden information about undefined (not designed) state.
   *
   * @return <code>true</code>, if no configuration was set
   */
  @PublicAPI(IvyScriptVisibility.HIDDEN)
  boolean isUndefined();

  /**
   * Convert this config into an {@link Anything} data structure.
   * Not exposed via IScript.
   * 
   * @return this config as an anything object
   */
  public Anything toAnything();
}
