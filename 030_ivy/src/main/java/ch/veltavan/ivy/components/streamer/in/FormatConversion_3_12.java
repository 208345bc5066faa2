/*
 * Maps the parameter aspects of format 3.12 subprocess elements to newer aspects and then defers
 * to FormatConversion_3_13. On the call-sub class, six parameter name, type, table and output
 * declaration aspects are dropped. The input declaration and call table become the request
 * declaration and mapping, and the action declaration and table become the response ones. On the
 * start-sub class, four name and type aspects are dropped. Renamed text keeps its content and is
 * returned without reaching the parent.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.ivy.components.ClassFinderAssistant;
import ch.veltavan.ivy.components.SpecsCommand;
import ch.veltavan.ivy.components.ZFTextCommand;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.components.more.Aspects;

/**
 * Format conversion for Ivy files in format version 3.12.
 */
public class FormatConversion_3_12  extends FormatConversion_3_13 {
    
  /**
   * Constructor.
   */
  FormatConversion_3_12 (
          AbstractFileInParser fileParser) {
    super (fileParser);
  }
  
  //////////////////////////////////////////////////////////////////////////
  // FormatConversion_3_13
  
  /**@see FormatConversion_3_13#textCommandReplacement(ZField,String,String)
   */
  SpecsCommand textCommandReplacement (ZField field,
                                       String aspect, String text) {

    // SubProcessCall:
    if (field.getZClass() == ClassFinderAssistant.getInstance().callSubZClass) {

      if (Aspects.OUTPUT_PARAMETER_TYPES.equals(aspect) 
              || Aspects.OUTPUT_PARAMETER_TABLE.equals(aspect)
              || Aspects.OUTPUT_PARAMETER_NAMES.equals(aspect)
              || Aspects.OUTPUT_PARAMETER_DECL.equals(aspect)
              || Aspects.INPUT_PARAMETER_NAMES.equals(aspect)
              || Aspects.INPUT_PARAMETER_TYPES.equals(aspect)) {
        return SpecsNopCommand.SINGLETON;
      }

      // Each renamed command is returned directly, so newer overrides of textCommandReplacement do
      // not see these aspects.
      if (Aspects.INPUT_PARAMETER_DECL.equals(aspect)) {
        return new ZFTextCommand(field, Aspects.REQUEST_ACTION_DECL, text,
                getZFacade());
      }

      if (Aspects.ACTION_CALL_TABLE.equals(aspect)) {
        return new ZFTextCommand(field, Aspects.REQUEST_MAPPING_ACTION, text,
                getZFacade());
      }

      if (Aspects.ACTION_DECL.equals(aspect)) {
        return new ZFTextCommand(field, Aspects.RESPONSE_ACTION_DECL, text,
                getZFacade());
      }

      if (Aspects.ACTION_TABLE.equals(aspect)) {
        return new ZFTextCommand(field, Aspects.RESPONSE_MAPPING_ACTION, text,
                getZFacade());
      }
    } // SubProcessCall

    // SubProcessStart:
    if (field.getZClass() == ClassFinderAssistant.getInstance().startSubZClass) {

      // Unlike the call case, the start-sub table and declaration aspects are not listed here and
      // go on to super.
      if (Aspects.OUTPUT_PARAMETER_TYPES.equals(aspect) 
              || Aspects.OUTPUT_PARAMETER_NAMES.equals(aspect)
              || Aspects.INPUT_PARAMETER_NAMES.equals(aspect)
              || Aspects.INPUT_PARAMETER_TYPES.equals(aspect)) {
        return SpecsNopCommand.SINGLETON;
      }
    } // SubProcessStart

    return super.textCommandReplacement (field, aspect, text);
  }


}
