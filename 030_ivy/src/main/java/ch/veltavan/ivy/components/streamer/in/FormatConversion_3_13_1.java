/*
 * Adds no rule, because textCommandReplacement forwards every call to FormatConversion_3_14.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZField;

/**
 * Format conversion for Ivy files in format version 3.13_1.
 */
@Deprecated(since = "7.4")
public class FormatConversion_3_13_1  extends FormatConversion_3_14 {
  
  
  /**
   * Constructor.
   */
  FormatConversion_3_13_1 (AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_13_1
 

  /**@see FormatConversion_3_14#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {

    // A null from the parent passes through unchanged, so each caller keeps its own fallback.
    return super.textCommandReplacement (field, aspect, text);
  }
  
}
