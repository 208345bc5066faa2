/*
 * Translates a callable start's signature between the legacy aspects and the model CallSignature.
 * The legacy aspects are a method signature string plus input and output tuple strings, each with
 * a companion info string. Parameter tuples and their descriptions are parsed and written by
 * TupleVariablesConverter. The signature string itself is written through the reference converter.
 */
package ch.veltavan.ivy.process.acl.element.event.start.value;

import ch.veltavan.ivy.process.model.element.event.start.value.CallSignature;
import ch.veltavan.ivy.process.model.value.scripting.VariableDesc;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CallSignatureConverter
{
  public static CallSignature createFromLegacyAspects(String methodSignatureAspect, String inputAspect, String inputAspectInfo, String outputAspect, String outputAspectInfo)
  {
    // Only the method name is kept: "call(String)" becomes "call". A string without "(" is
    // returned whole by substringBeforeLast. Parameter types come from the tuple aspects, not from
    // the signature string.
    return new CallSignature(StringUtils.substringBeforeLast(methodSignatureAspect, "("),
            TupleVariablesConverter.parseTupleParameters(inputAspect, inputAspectInfo),
            TupleVariablesConverter.parseTupleParameters(outputAspect, outputAspectInfo));
  }

  public static String toLegacySignatureAspectStrict(CallSignature signature)
  {
    // Writes the signature by way of its reference form, so the output is whatever
    // CallSignatureRefAdapter produces for that reference.
    return CallSignatureRefConverter.toString(signature.toReference());
  }

  public static String toInputTupleAspect(CallSignature signature, String tupleName)
  {
    // The tuple name is only the trailing variable name of the written tuple, as in "<String a>
    // in;".
    return TupleVariablesConverter.createTuple(signature.getInputParameters(), tupleName);
  }

  public static String toOutputTupleAspect(CallSignature signature, String tupleName)
  {
    return TupleVariablesConverter.createTuple(signature.getOutputParameters(), tupleName);
  }

  public static String toInputInfoAspect(CallSignature signature)
  {
    return toInfoAspect(signature.getInputParameters());
  }

  public static String toOutputInfoAspect(CallSignature signature)
  {
    return toInfoAspect(signature.getOutputParameters());
  }
  
  private static String toInfoAspect(List<VariableDesc> parameters)
  {
    return TupleVariablesConverter.createInfo(parameters);
  }
  
}
