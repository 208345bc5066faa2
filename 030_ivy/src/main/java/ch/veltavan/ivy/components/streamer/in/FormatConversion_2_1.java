/*
 * Adds nothing for format 2.1, because afterBuildField only forwards to FormatConversion_2_2.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

/**
 * Format conversion for Ivy files in format version 2.1.
 */
public class FormatConversion_2_1 extends FormatConversion_2_2 {
    
  /**
   * Constructor.
   */
  public FormatConversion_2_1 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_2_2
  
  /**@see FormatConversion_2_2#afterBuildField(ZClass,ZField)
   */
  void afterBuildField(ZClass bigZClass, ZField zField) {
    // Any step added before this call runs ahead of the newer conversions, and any step added
    // after it runs once they are done.
    super.afterBuildField (bigZClass, zField);
  }
  
}
