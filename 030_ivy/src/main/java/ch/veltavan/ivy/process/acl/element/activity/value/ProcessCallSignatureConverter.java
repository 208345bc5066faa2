/*
 * Converts between a ProcessCallSignature and its aspect text, which has the form
 * "processName:signature". Reading splits the text at the first colon, and writing joins the two
 * parts with a single colon.
 */
package ch.veltavan.ivy.process.acl.element.activity.value;

import ch.veltavan.ivy.process.acl.element.event.start.value.CallSignatureRefConverter;
import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.value.ProcessName;

import org.apache.commons.lang3.StringUtils;

public class ProcessCallSignatureConverter {

  public static ProcessCallSignature fromLegacyAspect(String qualifiedCallAspect) {
    // Splits at the first ":". For example, "a/b:call(String)" gives "call(String)" here and "a/b"
    // below. Text without a colon gives an empty signature part, and the whole text becomes the
    // process part.
    String methodPart = StringUtils.substringAfter(qualifiedCallAspect, ":");
    CallSignatureRef targetSignature = CallSignatureRefConverter.fromString(methodPart);

    String processPathPart = StringUtils.substringBefore(qualifiedCallAspect, ":");
    ProcessName targetName = ProcessName.fromQualifiedName(processPathPart);

    return new ProcessCallSignature(targetName, targetSignature);
  }

  public static String toProcessCallSignatureAspect(ProcessCallSignature callSignature) {
    // Builds the text in the same order that fromLegacyAspect splits it: process name, colon,
    // signature string.
    StringBuilder aspectBuilder = new StringBuilder(callSignature.getProcessName().getName());
    aspectBuilder.append(":");
    aspectBuilder.append(CallSignatureRefConverter.toString(callSignature.getSignature()));
    return aspectBuilder.toString();
  }

}
