package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.richdialog.config.iface.MethodSignature;

/**
 * Provides access to rd init data
 */
public interface IDialogInitInfo extends IActionBaseInfo
{

  /**
   * Returns the richdialog id.
   * 
   * @return String
   */
  String getRichDialogId();

  /**
   * Sets the id of the richdialog which should be set for the process.
   * 
   * @param i_value
   */
  void setRichDialogId(String i_value);

  /**
   * Returns the method signature of the dialog start.
   * 
   * @return MethodSignature
   */
  MethodSignature getStartMethod();

  /**
   * Sets the start method for the dialog.
   * 
   * @param i_value
   */
  void setStartMethod(MethodSignature i_value);

  /**
   * Returns the method parameter mapping.
   * 
   * @return AssignmentDescription[]
   */
  AssignmentDescription[] getStartMethodParameterMapping();

  /**
   * Sets the start method parameter mapping.
   * 
   * @param i_value
   */
  void setStartMethodParameterMapping(AssignmentDescription[] i_value);

  /**
   * Returns the post init script content
   * 
   * @return String
   */
  String getPostInitScript();

  /**
   * Sets the post init script content.
   * 
   * @param i_value
   */
  void setPostInitScript(String i_value);
}
