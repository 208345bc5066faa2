/*
 * Adds no rule of its own for format 2.2, because textCommandReplacement passes every call
 * straight to FormatConversion_2_3.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZField;

/**
 * Format conversion for Ivy files in format version 2.2.
 */
public class FormatConversion_2_2 extends FormatConversion_2_3 {
    
  /**
   * Constructor.
   */
  public FormatConversion_2_2 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_2_3
  
  /**@see FormatConversion_2_3#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    // A null result passes through too, and shown callers such as textCmd in FormatConversion_1_9
    // then build a plain ZFTextCommand.
    return super.textCommandReplacement (field, aspect, text);
  }
  
}
