/*
 * Copies the input and output parameters and the callee mappings from the creation params onto a
 * callable start event. Both the callable-sub and the normal providers use it. Result mappings are
 * copied only to start types that can hold them.
 */
package ch.veltavan.ivy.process.model.service.init;

import ch.veltavan.ivy.process.model.create.ProcessCreationMappingParams;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventMapping;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEventResultMapping;
import ch.veltavan.ivy.process.model.element.event.start.dialog.html.HtmlDialogStart;
import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.element.value.Mappings;
import ch.veltavan.ivy.process.model.value.MappingCode;

class StartInputInfo
{
  static void applyCreationParams(CallableStartEventMapping start, ProcessCreationMappingParams mappingParams)
  {
    // Null params leave the start as created. HTML dialog starts are skipped here because
    // UserDialogContentProvider applies the params to them in its own way, replacing the whole
    // signature.
    if (mappingParams==null || start instanceof HtmlDialogStart)
    {
      return;
    }

    CallSignature mappedSignature = mappingParams.getSignature();
    // Only the parameter lists are taken over. The start keeps its own signature name, which the
    // calling providers then check to decide how to name it.
    start.setSignature(start.getSignature()
        .setInputParameters(mappedSignature.getInputParameters())
        .setOutputParameters(mappedSignature.getOutputParameters()));

    start.setParameterMappings(start.getParameterMappings().setMappings(new Mappings(mappingParams.getCalleeParamMappings())));
    // Only starts that support result mappings get the callee result mappings.
    if (start instanceof CallableStartEventResultMapping)
    {
      var result = (CallableStartEventResultMapping) start;
      result.setResultMappings(new MappingCode(new Mappings(mappingParams.getCalleeResultMappings())));
    }
  }
}
