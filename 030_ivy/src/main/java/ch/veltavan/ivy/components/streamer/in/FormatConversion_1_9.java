/*
 * Adjusts fields read from format 1.9 files and then passes each call up the chain to
 * FormatConversion_1_10. After a field is built, fields of the call-sub class get two filter
 * action texts, and fields of the inbos class get a timeout of "0". Only after that does the
 * parent's afterBuildField run. The class id "veltavan/system/cs|SoapIcon" reaches the parent as
 * the inbos icon id. Soap argument text on inbos fields that starts with "[[" has its first
 * character replaced by "[in, ".
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;

/**
 * Format conversion for Ivy files in format version 1.9.
 */
public class FormatConversion_1_9 extends FormatConversion_1_10 {
  
  /**
   * Constructor.
   */
  public FormatConversion_1_9 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // AbstractFileCopyFactory
  
  private ZClass callSubZClass 
    = ClassFinderAssistant.getInstance().callSubZClass;
  /**
   * Both classes are looked up once when the converter is made, and the methods below compare
   * field classes against them by reference.
   */
  private ZClass inbosZClass  
    = ClassFinderAssistant.getInstance().inbosZClass;
  
  /**@see AbstractFileCopyFactory#afterBuildField(ZClass,ZField)
   */
  void afterBuildField(ZClass bigZClass, ZField zField) {
    // The commands run at once, before super.afterBuildField, so newer conversions already see
    // these texts set.
    if (zField.getZClass() == callSubZClass) {
      new ZFTextCommand (zField, "parameterFilterAction", 
              "Object __param=param;", getZFacade()).execute(); //$NON-NLS-1$
      new ZFTextCommand (zField, "responseFilterAction", 
              "Object response=__response;", getZFacade()).execute(); //$NON-NLS-1$
    } else if (zField.getZClass() == inbosZClass) {
      new ZFTextCommand (zField, "timeout", "0", getZFacade()).execute(); //$NON-NLS-1$
    }
    super.afterBuildField (bigZClass, zField);
  }
  
  /**@see FormatConversion_1_10#convertClassId(String)
   */
  String convertClassId(String oldId) {
    // Only this exact id is renamed, and the new id still goes through super so newer versions can
    // convert it further.
    if ("veltavan/system/cs|SoapIcon".equals(oldId)) //$NON-NLS-1$
      return super.convertClassId ("veltavan/system/cs|InbosIcon"); //$NON-NLS-1$
    return super.convertClassId (oldId);
  }
  
  /**@see FormatConversion_1_10#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {
    // For example, "[[a]]" keeps "[a]]" after substring(1) and becomes "[in, [a]]".
    if ((field.getZClass() == inbosZClass)
        && ("soapArguments".equals(aspect)) //$NON-NLS-1$
        && (text.startsWith("[["))) //$NON-NLS-1$
      return textCmd (field, aspect, "[in, " + text.substring (1)); //$NON-NLS-1$
    return super.textCommandReplacement (field, aspect, text);
  }
  
  /** Creates a ZFTextCommand
   */
  private SpecsCommand textCmd(ZField field, String aspect, String text) {
    // The parent's answer for the rewritten text wins, and only a null leads to a plain text
    // command with that text.
    SpecsCommand comm = super.textCommandReplacement(field, aspect, text);
    if (comm != null)
      return comm;
    return new ZFTextCommand (field, aspect, text, getZFacade()); 
  }

}
