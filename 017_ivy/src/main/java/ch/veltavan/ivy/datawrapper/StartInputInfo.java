/*
 * Copies the parameters of a process creation request onto a callable start element. It sets the
 * signature's input and output parameters and the parameter mappings, and it also sets result
 * mappings when the element supports them.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

public class StartInputInfo
{
  public static void applyCreationParams(CallableStartEventMapping element, ProcessCreationMappingParams mappingParams)
  {
    // Null params leave the element untouched, and HTML dialog starts are skipped as well.
    if (mappingParams != null && !(element instanceof HtmlDialogStart))
    {
      CallSignature mappedSignature = mappingParams.getSignature();
      // Only the input and output parameters come from the mapped signature, and the other parts
      // of the element's current signature are kept.
      element.setSignature(element.getSignature()
              .setInputParameters(mappedSignature.getInputParameters())
              .setOutputParameters(mappedSignature.getOutputParameters()));
      element.setParameterMappings(element.getParameterMappings()
              .setMappings(new Mappings(mappingParams.getCalleeParamMappings())));
      // Only result-mapping starts hold result mappings, so other starts get just the signature
      // and parameter mappings.
      if (element instanceof CallableStartEventResultMapping)
      {
        CallableStartEventResultMapping result = (CallableStartEventResultMapping) element;
        result.setResultMappings(new MappingCode(new Mappings(mappingParams.getCalleeResultMappings())));
      }
    }    
  }
}
