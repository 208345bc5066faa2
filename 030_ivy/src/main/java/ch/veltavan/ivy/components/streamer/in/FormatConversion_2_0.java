/*
 * Drops three obsolete values from format 2.0 files and defers everything else unchanged to
 * FormatConversion_2_1. When a field of the text port class is built, the ids ".pulinco",
 * ".bisonresp" and ".wfData" yield the shared no-op command. Text stored under those same names as
 * aspects yields it for any class.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;

/**
 * Format conversion for Ivy files in format version 2.0.
 */
public class FormatConversion_2_0 extends FormatConversion_2_1 {
  
  /**
   * Constructor.
   */
  public FormatConversion_2_0 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_2_1
  
  /**@see FormatConversion_2_1#buildFieldCommandReplacement(ZClass,ZClass,String,String)
   */
  SpecsCommand buildFieldCommandReplacement (ZClass parentClass, 
                                             ZClass newClass,
                                             String oldId,
                                             String oldName) {
    // The id check applies only when the new class is the text port class, so the same ids on
    // other classes go on to super.
    if (newClass == ClassFinderAssistant.getInstance().textPortZClass) {
      // the fields .pulinco, .bisonresp, .wfData are not supported 
      if (".pulinco".equals(oldId)    //$NON-NLS-1$
          || ".bisonresp".equals(oldId)  //$NON-NLS-1$
          || ".wfData".equals(oldId))  //$NON-NLS-1$
        return SpecsNopCommand.SINGLETON;
    }    
    return super.buildFieldCommandReplacement(parentClass, newClass,
                                              oldId, oldName);
  }
  
  /**@see FormatConversion_2_1#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    // Unlike the build check, this matches the aspect name on a field of any class, and returning
    // the no-op ends the chain here.
    if (".pulinco".equals(aspect)    //$NON-NLS-1$
        || ".bisonresp".equals(aspect)  //$NON-NLS-1$
        || ".wfData".equals(aspect))  //$NON-NLS-1$
      return SpecsNopCommand.SINGLETON;
    return super.textCommandReplacement (field, aspect, text);
  }
  
}
