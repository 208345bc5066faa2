/*
 * Shared string constants: three delimiters and the __AUTO marker.
 */
package ch.veltavan.ivy.components.wrap;

public class WebAppConstants
{
  public static final String SELECT_DELIMITER = "@";
  
  public static final String SELECTIVP_DELIMITER = "|";
  
  public static final String NAME_DELIMITER = "\t";
  
  public static final String AUTO_PROP = "__AUTO";
}
