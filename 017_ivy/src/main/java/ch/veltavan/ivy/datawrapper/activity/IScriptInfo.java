package ch.veltavan.ivy.datawrapper.activity;

import ch.veltavan.ivy.datawrapper.IActionInfo;

/**
 * Public methods of a wrapper for a script <b>Runnable</b>.
 * 
 */
public interface IScriptInfo extends IActionInfo {
  /**
   * This will cause execution of this script as super user.
   */
  public boolean getExecuteAsSystem();

  /**
   * Stores whether the script is executed as super user.
   */
  public void setExecuteAsSystem(boolean selected);
}
