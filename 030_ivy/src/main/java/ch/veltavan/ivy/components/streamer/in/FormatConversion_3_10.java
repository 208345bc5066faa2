/*
 * Adds nothing of its own for format 3.10, because the constructor only passes the parser on to
 * FormatConversion_3_11.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.more.Aspects;

/**
 * Format conversion for WebParts in format version 3.10.
 */
public class FormatConversion_3_10 extends FormatConversion_3_11
                                   implements Aspects {
    
  /**
   * Constructor.
   */
  public FormatConversion_3_10 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_11
  
}
