package ch.veltavan.ivy.process.model.element.activity;

import ch.veltavan.ivy.process.model.element.ScriptableOutput;
import ch.veltavan.ivy.process.model.element.Tagable;

/**
 * A script activity
 */
public interface Script extends Activity, ScriptableOutput, Tagable {
  
  /**
   * Sets the script code
   * @param code new code
   */
  void setCode(String code);

  /**
   * The script code
   * @return script code
   */
  String getCode();
  
  /**
   * Should this script be executed as a system method or in the user session.
   * @return if true execute script as system method 
   */
  boolean getExecuteAsSystem();

  /**
   * Set the flag if this script should be executed as a system method or in the user session.
   * @param executeAsSystem set to true if script should be executed as system method 
   */
  void setExecuteAsSystem(boolean executeAsSystem);

}
