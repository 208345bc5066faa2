package ch.veltavan.ivy.datawrapper;

import javax.swing.text.StyledDocument;

/**
 * Provides access to get and set the name information of a process element.
 * <p>
 * This provides a simplified access to the elements name and role. It is not
 * translatable.
 * </p>
 */
public interface INameInfoSimple extends IElementInfo
{
  /**
   * Returns the localized human readable name of the process element.
   * 
   * @return String
   */
  String getName();

  /**
   * Returns the localized and styled human readable name of the process
   * element.
   * 
   * @return StyledDocument
   */
  StyledDocument getStyledName();

  /**
   * Sets the human readable name of the process element.
   * 
   * @param i_name
   */
  void setName(String i_name);
  
  /**
   * Sets the styled human readable name of the process element.
   * 
   * @param i_name
   */
  void setStyledName(StyledDocument i_name);
}
