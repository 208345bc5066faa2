/*
 * After each field of the program interface class is built, sets its clone-input aspect to "true".
 * The rest of the chain then does its own afterBuildField work, starting with
 * FormatConversion_3_0.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * Format conversion for Ivy files in format version 2.3.
 */
public class FormatConversion_2_3 extends FormatConversion_3_0 {
    
  /**
   * Constructor.
   */
  public FormatConversion_2_3 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_0
  
  private ZClass programInterfaceZClass 
    = ClassFinderAssistant.getInstance().programInterfaceZClass;
  
  /**@see FormatConversion_3_0#afterBuildField(ZClass,ZField)
   */
  void afterBuildField(ZClass bigZClass, ZField zField) {
    // Compared by reference with the class looked up once when the converter is made.
    if (zField.getZClass() == programInterfaceZClass) {
      new ZFTextCommand (zField, Aspects.CLONE_INPUT, "true", getZFacade()) //$NON-NLS-1$
              .execute();
    }
    super.afterBuildField (bigZClass, zField);
  }
  
}
