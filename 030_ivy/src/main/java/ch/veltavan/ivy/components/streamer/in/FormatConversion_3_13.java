package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;
import ch.veltavan.util.StringUtil;

import java.util.Set;

/**
 * Format conversion for Ivy files in format version 3.13.
 */
public class FormatConversion_3_13  extends FormatConversion_3_13_1 {

  /**
   * Constructor.
   */
  FormatConversion_3_13 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_13
  
  private static final Set<ZClass> CLASSES_TO_CONVERT
    = Set.of(
             ClassFinderAssistant.getInstance().programInterfaceZClass,
             ClassFinderAssistant.getInstance().thirdPartyProgramInterfaceZClass,
             ClassFinderAssistant.getInstance().startEventZClass,
             ClassFinderAssistant.getInstance().thirdPartyStartEventZClass,
             ClassFinderAssistant.getInstance().intermediateEventZClass,
             ClassFinderAssistant.getInstance().thirdPartyIntermediateEventZClass,
             ClassFinderAssistant.getInstance().startWSZClass);

  /**
   * Set.of rejects nulls and duplicates, so the finder classes listed above must be distinct and
   * non-null, or loading this class fails.
   */
  private static final Set<String> ASPECTS_TO_CONVERT
      = Set.of(Aspects.OUTER_BEAN, Aspects.BEAN_CONFIG, Aspects.EVENT_BEAN_CLASS, Aspects.EVENT_BEAN_CONFIG);
  
  /**@see FormatConversion_3_13_1#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String subFieldId, String text) {

    // ------------------------------------------------------------------------
    String aspect = subFieldId;
    // An extended id like "@X|y" is checked by its last segment "y", but super still receives the
    // full id.
    if (subFieldId.startsWith("@")) { // extended aspect id //$NON-NLS-1$
      int pos = subFieldId.lastIndexOf('|');
      if (pos >= 0)
        aspect = subFieldId.substring(pos+1);
    }

    if (mustBeConverted(field, aspect)) {
      // The text is converted before super, so newer conversions work on the converted text. A
      // null from super means a plain command is written under the sub field id that was read.
      String newText = StringUtil.convertQuadrupledToDoubledChar(text, '$');
      SpecsCommand superCommand = super.textCommandReplacement(field, subFieldId, newText);
      if (superCommand != null)
        return superCommand;
      try {
        return new ZFTextCommand (field, getParser().fieldOf(field.getZClass(), subFieldId),
                                  newText, getZFacade());
      } catch (FileInException ex) {
        // The id that was read does not resolve: the field found by its last segment is used.
        return new ZFTextCommand (field, aspect, newText, getZFacade());
      }

    } // if: mustBeConverted
    
    return super.textCommandReplacement (field, subFieldId, text);
  }
  
  /**
   * True only for a listed aspect on a listed class, or on a class that has a listed superclass.
   */
  private static boolean mustBeConverted (ZField field, String aspect) {
    if (!ASPECTS_TO_CONVERT.contains(aspect)) {
      return false;
    }
    
    ZClass zClass = field.getZClass(); 
    if (CLASSES_TO_CONVERT.contains(zClass)) {
      return true;
    }
    for (Object sup : zClass.superclasses()) {
      if (CLASSES_TO_CONVERT.contains(sup)) {
        return true;
      }
    }
    return false;
  }

}
