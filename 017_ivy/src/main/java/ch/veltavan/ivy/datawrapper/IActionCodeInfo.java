package ch.veltavan.ivy.datawrapper;

/**
 * Provides access to the pure code part of the action table, without having to
 * deal with the action table or arcs.
 */
public interface IActionCodeInfo extends IActionBaseInfo
{
  /**
   * Retrieves the code of the action table.
   * 
   * @return String
   */
  String getCode();

  /**
   * Sets the code of the action table.
   * 
   * @param i_value code which should be executed
   */
  void setCode(String i_value);
}
