package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

import com.solvozo.base.application.ULCComponent;

/**
 * Immutable read access to a display configuration.
 * <p>
 *  A {@link #getTargetDisplay() DISPLAY} is created in a {@link #getTargetWindow() WINDOW}
 *  and identified by a {@link #getDisplayName() NAME}.
 *  If a {@link #getTargetDisplay() DISPLAY} with this {@link #getDisplayName() NAME} is already
 *  loaded, it will be replaced by a new {@link #getTargetDisplay() DISPLAY} 
 * </p>
 */
@PublicAPI
public interface IDisplayConfiguration
{
  /**
   * Get the identifier of the target window.
   * <p>
   *      There are some reserved Strings, this are:
   *      <b> THIS, NEW</b>. This constants are virtual WINDOW ID's,
   *      where <b>THIS</b> signifies the <b>current</b> window and
   *      <b>NEW</b> signifies a <b>new</b> window will be opened.
   * </p>
   * @return WINDOW the TARGET WINDOW
   * @see #getWindowName() WINDOW NAME
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getTargetWindow();

  /**
   * In many cases it is sensefull to have windows with same <i>WINDOW_NAME</i>.
   * <ul>
   * <li> Having same <i>WINDOW_NAME</i> allows developer to identify and manage a group of windows.
   * <li> {@link #getTargetWindow() WINDOW} can be seen as WINDOW_ID, <i>WINDOW_NAME</i> can be the KIND.
   * </ul>
   *
   * @return an arbitrary identifier referencing the window
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getWindowName();

  /**
   * Get the identifier of the display which will be shown.
   * <p>
   *      There is some reserved String, this are:
   *      <b> TOP</b>. This constant is a virtual DISPLAY ID,
   *      which refers to the top displays inside the desired window.
   * </p>
   * @return the display name identifier
   * @see #getDisplayName() DISPLAY NAME
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getTargetDisplay();
  
  /**
   * In many cases it is sensefull to have displays with same <i>DISPLAY_NAME</i>.
   * <ul>
   * <li> Having same <i>DISPLAY_NAME</i> allows developer to identify and manage a group of displays.
   * <li> {@link #getTargetDisplay() DISPLAY} can be seen as DISPLAY_ID, <i>DISPLAY_NAME</i> can be the KIND.
   * </ul>
   *
   * @return an arbitrary identifier referencing the display
   */ 
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  String getDisplayName();
  

  /**
   * Configuration of the window
   * <ul>
   * <li>{@link ch.veltavan.ivy.richdialog.exec.application.WindowConfigurationFactory WindowConfigurationFactory} is a factory to create a new configuration</li>
   * </ul>
   *
   * @return configuration
   */
  @PublicAPI(IvyScriptVisibility.ADVANCED)
  IWindowConfiguration getWindowConfig();

  /**
   * An {@link ULCComponent component} inside a window which can be seen as
   * identifier of the window.
   * @return the component which identifies the window.
   */
  @PublicAPI(IvyScriptVisibility.EXPERT)
  ULCComponent getHint();
}
