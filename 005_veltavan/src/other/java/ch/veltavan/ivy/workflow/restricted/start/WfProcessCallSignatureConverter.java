/*
 * Builds a textual signature of a process call in the form processName:callName(types).
 */
package ch.veltavan.ivy.workflow.restricted.start;

import ch.veltavan.ivy.process.model.element.activity.value.CallSignatureRef;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.scripting.type.TypeConverter;

import java.util.stream.Collectors;

public class WfProcessCallSignatureConverter
{

  public static String toSignature(ProcessCallSignature procCall)
  {
    // A null call or an empty signature gives an empty string.
    if (procCall == null || procCall.getSignature().isEmpty())
    {
      return "";
    }
    String signature = toLegacySignatureAspectStrict(procCall.getSignature());
    return procCall.getProcessName().getName() + ":" + signature;
  }

  private static String toLegacySignatureAspectStrict(CallSignatureRef signature)
  {
    // Each input type is simplified and the results are joined with commas inside parentheses;
    // with no input types, a call named start in process Main becomes "Main:start()".
    String params = signature.getInputTypes().stream().map(TypeConverter::simplify).collect(Collectors.joining(",", "(", ")"));
    return signature.getName() + params;
  }
}
