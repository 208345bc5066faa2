package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ZClass;

/**
 * Format conversion for Ivy files in format version 3.0.
 */
class FormatConversion_3_0 extends FormatConversion_3_1 {
    
  /**
   * Constructor.
   */
  FormatConversion_3_0 (AbstractFileInParser fileParser) {
    super (fileParser);
  }

  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_1

  /**@see FormatConversion_3_1#replaceInfoClassName(String)
   */
  String replaceInfoClassName(String infoClassName) {
    // delete "ui" prefix
    if (infoClassName.startsWith("ui")) //$NON-NLS-1$
      infoClassName = infoClassName.substring(2);
    // The prefix is cut before super, so "uiFoo" reaches newer conversions as "Foo".
    return super.replaceInfoClassName(infoClassName);
  }
  
  /**@see FormatConversion_3_1#convertClassId(String)
   */ 
  String convertClassId(String oldId) {
    String id = super.convertClassId (oldId);
    // This runs after super, so ids produced there are shortened too. The prefix is 19 characters,
    // so "veltavan/system/cs|InbosIcon" becomes "@InbosIcon".
    if (id.startsWith("veltavan/system/cs|")) //$NON-NLS-1$
        id = '@' + id.substring(19);
    return id;
  }
  
  /**@see FormatConversion_3_1#convertFieldId(ZClass,String)
   */
  String convertFieldId(ZClass cl, String extendedId) {
    String id = super.convertFieldId (cl, extendedId);
    // Field ids get the same shortening as class ids, after super.
    if (id.startsWith("veltavan/system/cs|")) //$NON-NLS-1$
        id = '@' + id.substring(19);
    return id;
  }
  
  /**@see FormatConversion_3_1#replaceIconId(String)
   */
  String replaceIconId(String oldId) {
    String id = super.replaceIconId (oldId);
    // Icon ids keep the '|': "veltavan/system/cs|InbosIcon" becomes "@|InbosIcon".
    if (id.startsWith("veltavan/system/cs|")) //$NON-NLS-1$
        id = '@' + id.substring(18);
    return id;
  }
  
}
