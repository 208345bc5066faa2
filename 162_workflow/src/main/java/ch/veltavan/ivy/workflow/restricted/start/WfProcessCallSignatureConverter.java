/*
 * Builds the text form processName:signatureName(types) of a process call signature, with each
 * input type simplified by TypeConverter; a null call or an empty signature gives an empty string.
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;

import java.util.stream.Collectors;

/**
 * Converts a {@link ProcessCallSignature} to the legacy signature syntax.
 *
 */
public class WfProcessCallSignatureConverter
{
  public static String toSignature(ProcessCallSignature procCall)
  {
    // Returning "" here keeps the getProcessName and getSignature calls below from running on null
    // or empty input.
    if (procCall == null || procCall.getSignature().isEmpty())
    {
      return "";
    }
    String signature = toLegacySignatureAspectStrict(procCall.getSignature());
    return procCall.getProcessName().getName() + ":" + signature;
  }

  private static String toLegacySignatureAspectStrict(CallSignatureRef signature)
  {
    // The types are joined with commas and no spaces inside parentheses, so a signature without
    // input types yields name().
    String params = signature.getInputTypes().stream()
            .map(TypeConverter::simplify)
            .collect(Collectors.joining(",", "(", ")"));
    return signature.getName() + params;
  }
}
